/*
 * Asks for a password in a small dialog and returns it by appending the trimmed text to the
 * StringBuffer the caller passed in. Pressing OK with a blank or whitespace-only entry shows a
 * prompt and keeps the dialog open. Otherwise the text is appended and the dialog closes, so the
 * caller reads the buffer after open returns. A custom button bar right-aligns the OK and Cancel
 * buttons.
 */
package com.veldanex.transaction.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class PasswordDialog extends CMDialog{

	private Text passwordText;
	/**
	 * Owned by the caller. This dialog only appends to it, so any text already in the buffer stays
	 * in front of the password.
	 */
	private StringBuffer password; 
	
	public PasswordDialog(Shell parentShell, StringBuffer password) {
		super(parentShell);
		this.password = password;
	}
	
	@Override
    protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("输入密码");
		
		GridLayout layout =  new GridLayout(2,false);
		layout.marginTop = 15;
		layout.marginLeft = 20;
		container.setLayout(layout);
		Label passwordLb = new Label(container, SWT.NONE);
		passwordLb.setText("密码");
		passwordText = new Text(container,SWT.BORDER|SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(80, 15));
		return container;
	}
	
	protected Control createButtonBar(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // create a layout with spacing and margins appropriate for the font
        // size.
        GridLayout layout = new GridLayout();
        layout.numColumns = 0; // this is incremented by createButton
        layout.makeColumnsEqualWidth = true;
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        composite.setLayout(layout);
        // Aligns the button bar to the right end of the dialog and centres it vertically.
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END
                | GridData.VERTICAL_ALIGN_CENTER);
        composite.setLayoutData(data);
        composite.setFont(parent.getFont());
        // Add the buttons to the button bar.
        createButtonsForButtonBar(composite);
        return composite;
    }
	
	protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "确定", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
    }
	
	@Override
	protected void okPressed() {
		// Trimming first means input made only of spaces is rejected like an empty field.
		if(passwordText.getText().trim().equals("")){
			MsgDialog.openInformation(getShell(), "密码提示","请输入密码");
		}else{
			// The buffer is not cleared first, and leading and trailing spaces typed in the
			// password are dropped.
			password.append(passwordText.getText().trim());
			super.okPressed();
		}
	}
	
	@Override
	protected Point getInitialSize() {
        return new Point(220, 150);
    }

	protected Point getInitialLocation(Point initialSize) {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // Centres the 220 by 150 dialog over the active workbench window using the same
        // half-difference offset on each axis.
        int x = shell.getLocation().x+(shell.getBounds().width - getInitialSize().x)/2;
        int y = shell.getLocation().y+(shell.getBounds().height - getInitialSize().y)/2;
        Point location = new Point(x,y);
        return location;
    }
}
