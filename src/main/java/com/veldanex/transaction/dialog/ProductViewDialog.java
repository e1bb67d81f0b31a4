/*
 * Shows one product in a resizable dialog that cannot be edited. The constructor stores the
 * product and chooses an image path. createDialogArea lays out a details group on the left and a
 * picture group on the right, then fills them through initValues and initImage. Every text field
 * is created read-only and every combo is disabled. The picture is loaded when the area is built,
 * painted scaled on each repaint of its group, and disposed together with that group.
 */
package com.veldanex.transaction.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.Commondity;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ProductViewDialog extends  CMDialog{

	private Composite container;
	private Commondity commondity;
	private Text nameTxt;
	private Text noTxt;
	private Text detailTxt;
	private Text priceTxt;
	private Text rationTxt;
	private Text numTxt;
	private Text createTimeTxt;
	private CMCombo buyByRewardCombo;
	private CMCombo statusCombo;
	private CMCombo typeCombo;
	private CMCombo commissionPlanCombo;
	private CMCombo commDiscountCombo;
	private Group imageGroup;

	private Image img;
    private String prodImage;  // 构造器中初始化
    FileInputStream FIS;
    FileOutputStream FOS;
	
	
	/**
	 * Create the dialog.
	 * @param parent
	 */
	public ProductViewDialog(Shell parent,Commondity commondity) {
		super(parent);		
		// Adds the resize bit to the inherited style bits. Both groups use FILL_BOTH, so they
		// stretch when the user resizes the shell.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.commondity = commondity;
		// A null or empty image path falls back to a bundled icon path. That path contains
		// "icons", which makes initImage load it from the plugin rather than from disk.
		if(commondity != null && StringUtils.isNotEmpty(commondity.getImage())){
			this.prodImage = commondity.getImage();
		}else{
			this.prodImage = "icons/prod_none.gif";
		}
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		// The shell title is the product name followed by a fixed suffix.
		container.getShell().setText(commondity.getName()+ " -- 商品详细信息");
		GridLayout gridLayout = new GridLayout();
		// The two columns place the details group and the picture group side by side.
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
				
		Group infoGroup = new Group(container, SWT.NONE);
		GridLayout infoLayout = new GridLayout();
		// Four columns hold two label/field pairs per row. A field spanning 3 columns fills a row
		// alone after its label. The first row is name and number, then description, type and
		// price get a row each, then buy-by-reward shares a row with points.
		infoLayout.numColumns = 4;
		infoGroup.setLayout(infoLayout);
		GridData infoGridData = new GridData(GridData.FILL_BOTH);
		// The width hint gives the group a preferred width of 200 pixels. FILL_BOTH still lets it
		// grow into spare space.
		infoGridData.widthHint = 200;
		infoGroup.setLayoutData(infoGridData);
		infoGroup.setText("基本信息");
		
		// Several controls each span 3 of the group's 4 columns. Each gets its own copy of this
		// GridData, because a GridData keeps the size cache of the one control it lays out.
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 3;
		
		CLabel nameLabel = new CLabel(infoGroup, SWT.NONE);
		nameLabel.setText("名称");
		nameTxt = new Text(infoGroup, SWT.READ_ONLY | SWT.BORDER);
		// Without a span this field takes one column, so the name pair and the number pair fit in
		// the first row together.
		nameTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		CLabel noLabel = new CLabel(infoGroup, SWT.NONE);
		noLabel.setText("编号");
		noTxt = new Text(infoGroup, SWT.READ_ONLY | SWT.BORDER);
		noTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		CLabel detailLabel = new CLabel(infoGroup, SWT.NONE);
		detailLabel.setText("描述");
		detailTxt = new Text(infoGroup, SWT.READ_ONLY | SWT.BORDER);
		detailTxt.setLayoutData(GridDataFactory.copyData(gridData));

		CLabel typeLabel = new CLabel(infoGroup, SWT.NONE);
		typeLabel.setText("分类");
		ComboItem[] typeItems = ComboItemList.getCommidtyType();
		typeCombo = new CMCombo(infoGroup, SWT.READ_ONLY, typeItems, true);
		typeCombo.setLayoutData(GridDataFactory.copyData(gridData));
		typeCombo.setEnabled(false);
		
		CLabel priceLabel = new CLabel(infoGroup, SWT.NONE);
		priceLabel.setText("价格");
		priceTxt = new Text(infoGroup, SWT.READ_ONLY | SWT.BORDER);
		priceTxt.setLayoutData(GridDataFactory.copyData(gridData));
		
		CLabel buyByRewardLabel = new CLabel(infoGroup, SWT.NONE);
		buyByRewardLabel.setText("积分购买");
		ComboItem[] buyByRewardItems = ComboItemList.getBuyByReward();
		// The combo has no layout data, and neither does the points text below. Each takes a
		// single column, so label, combo, label and text make up one row.
		buyByRewardCombo = new CMCombo(infoGroup, SWT.READ_ONLY, buyByRewardItems, true);
		buyByRewardCombo.setEnabled(false);
		
		CLabel rationLabel = new CLabel(infoGroup, SWT.NONE);
		rationLabel.setText("积分");
		rationTxt = new Text(infoGroup, SWT.READ_ONLY | SWT.BORDER);
		
		CLabel numLabel = new CLabel(infoGroup, SWT.NONE);
		numLabel.setText("数量");
		numTxt = new Text(infoGroup, SWT.READ_ONLY | SWT.BORDER);
		numTxt.setLayoutData(GridDataFactory.copyData(gridData));
		
		CLabel statusLabel = new CLabel(infoGroup, SWT.NONE);
		statusLabel.setText("状态");
		ComboItem[] statusItems = ComboItemList.getCommidityStatus();
		statusCombo = new CMCombo(infoGroup, SWT.READ_ONLY, statusItems, true);
		statusCombo.setLayoutData(GridDataFactory.copyData(gridData));
		statusCombo.setEnabled(false);
		
		CLabel commissionPlanLabel = new CLabel(infoGroup, SWT.NONE);
		commissionPlanLabel.setText("员工提成方案");
		ComboItem[] commissionPlanItems = ComboItemList.getCommissionPlan();
		commissionPlanCombo = new CMCombo(infoGroup, SWT.READ_ONLY, commissionPlanItems, true);
		commissionPlanCombo.setLayoutData(GridDataFactory.copyData(gridData));
		commissionPlanCombo.setEnabled(false);
		
		CLabel commDiscountLabel = new CLabel(infoGroup, SWT.NONE);
		commDiscountLabel.setText("商品打折方案");
		ComboItem[] commDiscountItems = ComboItemList.getCommDiscountPlan();
		commDiscountCombo = new CMCombo(infoGroup, SWT.READ_ONLY, commDiscountItems, true);
		commDiscountCombo.setLayoutData(GridDataFactory.copyData(gridData));
		commDiscountCombo.setEnabled(false);
		
		CLabel createTimeLabel = new CLabel(infoGroup, SWT.NONE);
		createTimeLabel.setText("创建时间");
		createTimeTxt = new Text(infoGroup, SWT.READ_ONLY | SWT.BORDER);
		createTimeTxt.setLayoutData(GridDataFactory.copyData(gridData));
		
		imageGroup = new Group(container, SWT.NONE);
		GridLayout imageGridLayout = new GridLayout();
		imageGridLayout.numColumns = 4;
		imageGroup.setLayout(imageGridLayout);
		// The group gets FILL_BOTH but no child controls. Its picture comes only from the paint
		// listener added in initImage.
		GridData gd = new GridData(GridData.FILL_BOTH);
		imageGroup.setLayoutData(gd);
		imageGroup.setText("商品图片");
		
		// Both calls need the widgets created above. initImage also uses container for its display
		// and imageGroup for its listeners.
		initValues();
		initImage();
		return container;
	}
	
	private void initValues(){
		// The number goes through trimToEmpty, so a null number shows as an empty field. The price
		// is shown through its toString.
		nameTxt.setText(commondity.getName());
		noTxt.setText(StringUtils.trimToEmpty(commondity.getNo()));
		detailTxt.setText(commondity.getCommDesc());
		priceTxt.setText(commondity.getPrice().toString());
		rationTxt.setText(String.valueOf(commondity.getScore()));
		numTxt.setText(commondity.getNum()+"");
		createTimeTxt.setText(commondity.getCreateTime());
		
		ComboItem[] typeItems = ComboItemList.getCommidtyType();
		// Each loop picks the index whose item value equals the product's value. No loop breaks,
		// so with duplicate values the last match wins. With no match, the combo keeps whatever
		// state it was created with.
		for(int i =0;i<typeItems.length;i++){
			ComboItem item = typeItems[i];
			if(item.getValue().equals(commondity.getCommondityType().getId())){
				typeCombo.select(i);
			}
		}
		
		ComboItem[] statusItems = ComboItemList.getCommidityStatus();
		for(int i =0;i<statusItems.length;i++){
			ComboItem item = statusItems[i];
			if(item.getValue().equals(commondity.getStatus())){
				statusCombo.select(i);
			}
		}
		
		ComboItem[] commissionPlanItems = ComboItemList.getCommissionPlan();
		for(int i =0;i<commissionPlanItems.length;i++){
			ComboItem item = commissionPlanItems[i];
			// With no plan, or a plan with an empty id, no item is selected. The discount and
			// buy-by-reward loops below use the same guard.
			if(commondity.getCommissionPlan()!= null && StringUtils.isNotEmpty(commondity.getCommissionPlan().getId())
					&& item.getValue().equals(commondity.getCommissionPlan().getId())){
				commissionPlanCombo.select(i);
			}
		}
		
		ComboItem[] commDiscountItems = ComboItemList.getCommDiscountPlan();
		for(int i =0;i<commDiscountItems.length;i++){
			ComboItem item = commDiscountItems[i];
			if(commondity.getCommondityDiscount()!= null && StringUtils.isNotEmpty(commondity.getCommondityDiscount().getId())
					&& item.getValue().equals(commondity.getCommondityDiscount().getId())){
				commDiscountCombo.select(i);
			}
		}
		ComboItem[] buyByRewardItems = ComboItemList.getBuyByReward();
		for(int i =0;i<buyByRewardItems.length;i++){
			ComboItem item = buyByRewardItems[i];
			if(StringUtils.isNotEmpty(commondity.getCanByReward()) && commondity.getCanByReward().equals(item.getValue())){
				buyByRewardCombo.select(i);
			}
		}
		//可积分购买时，不可输入积分
		if("1".equals(buyByRewardCombo.getComboItem().getValue())){
			rationTxt.setEditable(false);
			rationTxt.setText("");
		}
	}
	
	//显示图片
	private void initImage(){
		// A path containing "icons" anywhere, such as the fallback "icons/prod_none.gif", is read
		// from the bundle "cftcard.transaction". Any other path is read from the file system
		// through the container's display.
		if(prodImage.indexOf("icons") >=0){
			img = AbstractUIPlugin.imageDescriptorFromPlugin("cftcard.transaction", prodImage).createImage();
		}else{
			img = new Image(container.getDisplay(), prodImage);
		}
		// The image lives as long as the group that paints it.
		imageGroup.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				img.dispose();
			}
		});
		imageGroup.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// The whole image is scaled into a 180 by 180 box at offset (10, 20) inside the
				// group, without keeping its proportions. For example, a 360 by 180 image is
				// halved in width only.
				e.gc.drawImage(img, 0, 0, img.getImageData().width,
						img.getImageData().height, 10, 20, 180, 180);
				}
		});
	}
	
	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button carries the cancel id and is the default button.
		createButton(parent, IDialogConstants.CANCEL_ID, "完成", true);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// The dialog opens 700 pixels wide and 450 pixels high.
		return new Point(700, 450);
	}
	
	protected Point getInitialLocation(Point initialSize) {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();
        // The dialog is centred on the active workbench shell. For example, a shell at x 100 that
        // is 1300 wide gives x = 100 + (1300 - 700) / 2 = 400. A shell narrower than 700 gives a
        // negative offset.
        int x = shell.getLocation().x
                + (shell.getBounds().width - getInitialSize().x) / 2;
        int y = shell.getLocation().y
                + (shell.getBounds().height - getInitialSize().y) / 2;
        Point location = new Point(x, y);
        return location;
    }
	
	
}
