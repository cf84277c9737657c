package com.ad.media;

interface SizeListener {

    void onUpdate(int i, int j);
}
