/*
 * Callback contract that reports completion, cancellation, or failure with a reason.
 */
package jp.co.raltato.comic.callbacks;

public interface Callback {
	
	/**
	 * コールバックの発行
	 */
	void onComplete();
	
	/**
	 * コールバックの無効
	 */
	void onCancel();
	
	/**
	 * コールバックの失敗
	 */
	void onFailure(final String reason);
}
