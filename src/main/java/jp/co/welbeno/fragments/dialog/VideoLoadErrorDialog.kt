/*
 * Shows a plain alert with a fixed video-load failure message and no buttons.
 */
package jp.co.welbeno.fragments.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * 動画エラーダイアログ
 */
class VideoLoadErrorDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = android.app.AlertDialog.Builder(activity)
                .setMessage("動画の読み込みに失敗しました")
                .create()
        return dialog
    }

    /**
     * Dismisses itself whenever the host pauses, so it does not stay across backgrounding.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }
}
