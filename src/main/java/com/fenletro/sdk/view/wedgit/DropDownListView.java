/*
 * A ListView with a Button footer for loading more. The loading step runs on a footer click, or on
 * an idle scroll with the last row in view while autoLoadOnBottom is on. It sets the loading text
 * and calls the listener with the footer button, and the caller must call onBottomComplete to
 * restore the default text.
 */
package com.fenletro.sdk.view.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

/**
 * 底部带按钮的ListView: 点击按钮,或开启自动加载时滚动到底部,显示加载中的文字并通知监听器
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {

	private Button footerButton;
	private String footerDefaultText = "查看更多";
	private String footerLoadingText = "加载中";
	private boolean autoLoadOnBottom = true;
	private View.OnClickListener onBottomListener;

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footerButton = new Button(context);
		footerButton.setText(footerDefaultText);
		footerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBottom();
			}
		});
		// The footer counts in getCount, so the bottom check in onScrollStateChanged treats it as
		// the last position.
		addFooterView(footerButton);
		setOnScrollListener(this);
	}

	private void onBottom() {
		footerButton.setText(footerLoadingText);
		if (onBottomListener != null) {
			onBottomListener.onClick(footerButton);
		}
	}

	/** 加载完成,恢复默认文字 */
	public void onBottomComplete() {
		footerButton.setText(footerDefaultText);
	}

	public void setFooterDefaultText(String text) {
		footerDefaultText = text;
		footerButton.setText(text);
	}

	public void setFooterLoadingText(String text) {
		footerLoadingText = text;
	}

	public void setOnBottomListener(View.OnClickListener listener) {
		onBottomListener = listener;
	}

	public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
		this.autoLoadOnBottom = autoLoadOnBottom;
	}

	public Button getFooterButton() {
		return footerButton;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer. With 5 items it is 6, so the check passes when position 5,
		// the footer, is the last visible one.
		if (autoLoadOnBottom && scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			onBottom();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
