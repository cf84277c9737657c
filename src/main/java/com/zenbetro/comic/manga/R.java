package com.zenbetro.comic.manga;

public final class R {}
