/*
 * Presents an ad prompt as an AlertDialog built from an ElementCopy: a title, a TextView body and
 * two buttons. The positive button reports a click to AdController. The negative button and the
 * back key report a close. Each of these passes the owner view's playback position, read at that
 * moment. Any Throwable from those calls is logged and swallowed. show builds a new dialog on each
 * call, and release dismisses it and drops the reference.
 */
package com.ad.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ads.media.playback.markup.AdMarkup.AdBlock.ElementCopy;

final class InstallDialog implements OverlayController {

    private final Context context;
    private final ElementCopy prompt;
    final OverlayAdView owner;
    final AdController callback;
    private Dialog dialog;

    InstallDialog(Context context, OverlayAdView adView, AdController callback, ElementCopy prompt) {
        this.context = context;
        this.owner = adView;
        this.callback = callback;
        this.prompt = prompt;
    }

    @Override
    public final void show() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(prompt.title);
        TextView msg = new TextView(context);
        msg.setText(prompt.body);
        dlg.setView(msg);
        // The positive label falls back to a fixed text when the prompt has none.
        dlg.setPositiveButton(prompt.label != null ? prompt.label : "Install", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                try {
                    callback.onClick(owner.getPlaybackPosition());
                } catch (Throwable err) {
                    Logger.logError(err);
                }
            }
        });
        dlg.setNegativeButton(prompt.url != null ? prompt.url : "Cancell", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                try {
                    callback.close(owner.getPlaybackPosition());
                } catch (Throwable err) {
                    Logger.logError(err);
                }
            }
        });
        // Only the back key is handled: the dialog is dismissed before close is called, and true
        // marks the key as consumed. Other keys, or a failure, return false so default handling
        // goes on.
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK)
                    return false;
                try {
                    dialog.dismiss();
                    callback.close(owner.getPlaybackPosition());
                } catch (Throwable err) {
                    Logger.logError(err);
                    return false;
                }
                return true;
            }
        });
        dialog = dlg.create();
        // Touching outside the dialog does not cancel it.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public final void hide() {
        // Does nothing until show has created a dialog, or after release.
        if (dialog == null) {
            return;
        }
        dialog.show();
    }

    @Override
    public final void release() {
        // Clearing the field makes later release calls do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public final FrameLayout getView() {
        return null;
    }
}
