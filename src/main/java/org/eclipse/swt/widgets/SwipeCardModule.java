/*
 * Wraps a single bordered Text in a fill layout and turns the Return key into a card-number event.
 * The Traverse listener keeps Return inside the field, and the DefaultSelection that Return then
 * raises passes the field's current text to every registered callback in the order they were
 * added.
 */
package org.eclipse.swt.widgets;

import com.veldanex.server.provider.SwipCardCallBack;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;

/**
 * 刷卡输入框：读卡器像键盘一样输入卡号并回车，回车时通知各回调
 */
public class SwipeCardModule extends Composite {

	private Text text;
	/**
	 * Callbacks are never removed; an object added twice is called twice.
	 */
	private List<SwipCardCallBack> callBacks = new ArrayList<SwipCardCallBack>();

	public SwipeCardModule(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		text = new Text(this, SWT.BORDER);
		// 回车留给输入框，不触发对话框的默认按钮
		text.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});
		text.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event e) {
				String cardNo = text.getText();
				// Looping over a copy lets a callback add more callbacks without a
				// ConcurrentModificationException; callbacks added this way run only on the next
				// Return.
				for (SwipCardCallBack callBack : new ArrayList<SwipCardCallBack>(callBacks)) {
					callBack.doBusiness(cardNo);
				}
			}
		});
	}

	public void addCallBack(SwipCardCallBack callBack) {
		callBacks.add(callBack);
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String cardNo) {
		text.setText(cardNo);
	}

	@Override
	public boolean setFocus() {
		// Focus goes to the inner text so keystrokes from the reader land in it.
		return text.setFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The text is switched as well, so text.isEnabled() matches the composite's state.
		text.setEnabled(enabled);
	}
}
