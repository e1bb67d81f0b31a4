/*
 * Charges money and reward points onto card accounts, or adjusts the amount and rewards of an
 * existing charge transaction line. The constructor used picks the mode: the one taking an account
 * id can preload a card, while the one taking a TransLine sets adjustment mode, which
 * createDialogArea applies last through initDialog4TransLine. buildData fills the read-only card,
 * member, balance and points fields from the card, customer and account services, and sets whether
 * the amount field is editable from the card use type. okPressed validates the input, then either
 * sends one CHARGE message per card number to the charge service, or saves the adjusted
 * transaction line and, if the checkbox is selected, the recomputed account totals.
 */
package com.veldanex.transaction.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.Global;
import com.veldanex.server.message.CftInnerMessage;
import com.veldanex.server.message.CftMessage;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.Customer;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.provider.SwipCardCallBack;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftCustomerService;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * 卡充值界面.
 */
public class CardChargeDialog extends CMDialog
{

    // TabFolder 标签控件
    private TabFolder chargeTabFolder;

    // 标签中输入控件:卡号
    private SwipeCardModule scm;

    // 标签中输入控件:卡用途
    private Text cardUseTypeText;

    // 标签中输入控件:会员名
    private Text userNameText;

    // 标签中输入控件:账户余额
    private Text moneyBalText;

    // 标签中输入控件:卡积分
    private Text rewardBalText;

    // 标签中输入控件:充值金额
    private Text transAmountText;

    // 标签中输入控件:赠送积分
    private Text rewardsText;

    // 标签中输入控件:批量充值开始卡号
    private Text batchStartText;

    // 标签中输入控件:批量充值结束卡号
    private Text batchEndText;

    // 更新账户金额的多选框
    private Button updateAccountValueCheck;

    // 服务工厂类
    private ServiceFactory serviceFactory;

    // 卡服务
    private CftCardInfoService cardInfoService;

    // 卡账户服务
    private CftAccountService accountService;

    // 充值流水服务
    private CftTransLineService transLineService;

    // 客户服务
    private CftCustomerService customerService;

    // 卡账户ID
    private String accountId;

    // 充值流水
    private TransLine chargeTransLine;

    // 读取充值配置信息
    IPreferenceStore store;
    
    // 查找条件
    Map<String, String> queryMap;

    // 充值按钮名称
    private String okBtnLabel = "充值";

    /**
     * Charge-mode constructor. A non-empty accountId is used as a card number: createDialogArea
     * puts it into the swipe module and loads its data with buildData. chargeTransLine stays null,
     * so okPressed takes the charge branch.
     */
    public CardChargeDialog(Shell parent, String accountId) {

        super(parent);
        setShellStyle(SWT.RESIZE | getShellStyle());
        serviceFactory = ServiceFactory.getInstance();
        cardInfoService = serviceFactory.getCftCardInfoService();
        accountService = serviceFactory.getCftAccountService();
        transLineService = serviceFactory.getCftTransLineService();
        customerService=serviceFactory.getCftCustomerService();
        this.accountId = accountId;

        // 读取充值配置信息
        store = WorkbenchPlugin.getDefault().getPreferenceStore();
        // Fixed lookup conditions are set only here: status "0", an expire flag and a card type
        // string.
        queryMap=new HashMap<String,String>();
        queryMap.put("status","0");
        queryMap.put("expire","expire");
        queryMap.put("cardType","虚拟卡");
        
    }

    /**
     * Adjustment constructor.
     */
    public CardChargeDialog(Shell parent, TransLine chargeTransLine) {

        super(parent);
        setShellStyle(SWT.RESIZE | getShellStyle());
        serviceFactory = ServiceFactory.getInstance();
        cardInfoService = serviceFactory.getCftCardInfoService();
        accountService = serviceFactory.getCftAccountService();
        transLineService = serviceFactory.getCftTransLineService();
        customerService=serviceFactory.getCftCustomerService();

        // 读取充值配置信息
        store = WorkbenchPlugin.getDefault().getPreferenceStore();
        // A non-null chargeTransLine makes createDialogArea call initDialog4TransLine and sends
        // okPressed into the adjustment branch. accountId stays null here, so no card is preloaded
        // from it.
        this.chargeTransLine = chargeTransLine;
    }

    /**
     * Needs the widgets from createDialogArea. The card number is locked, so the adjustment stays
     * on the card of the original line. buildData runs before the amount is filled in, so a use
     * type "0" card's forced "0" is replaced by the original amount. The checkbox is hidden by
     * default and shown only here. okBtnLabel is read later, when the buttons are created.
     */
    private void initDialog4TransLine() {

        String cardNum = chargeTransLine.getCardNum();
        scm.setText(cardNum);
        scm.setEnabled(false);
        buildData(cardNum);
        transAmountText.setText(chargeTransLine.getTransAmt()
                .toEngineeringString());
        // getAcquireRewards is assigned to an int in okPressed; appending "" turns it into text.
        rewardsText.setText(chargeTransLine.getAcquireRewards() + "");
        updateAccountValueCheck.setVisible(true);
        okBtnLabel = "充值调整";
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // Two-column grid: labels go on the left and inputs on the right, and the tab folder and
        // checkbox span both columns.
        Composite container = (Composite) super.createDialogArea(parent);
        container.getShell().setText("会员充值");
        parent.setBackgroundMode(SWT.INHERIT_FORCE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginWidth = 20;
        gridLayout.marginTop = 15;
        gridLayout.horizontalSpacing = 20;
        gridLayout.verticalSpacing = 10;

        container.setLayout(gridLayout);

        // 充值金额
        CLabel transAmountLabel = new CLabel(container, SWT.NONE);
        transAmountLabel.setText("充值金额");
        transAmountText = new Text(container, SWT.BORDER);
        transAmountText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
                false));

        // 赠送积分
        CLabel rewardsLabel = new CLabel(container, SWT.NONE);
        rewardsLabel.setText("赠送积分");
        rewardsText = new Text(container, SWT.BORDER);
        rewardsText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
                false));

        // 标签控件
        chargeTabFolder = new TabFolder(container, SWT.NONE);

        GridData folderGd = new GridData(GridData.FILL_BOTH);
        folderGd.horizontalSpan = 2;
        chargeTabFolder.setLayoutData(folderGd);

        // 标签切换监听
        chargeTabFolder.addSelectionListener(new SelectionAdapter() {

            // Switching tabs reloads data for whatever the swipe module holds. buildData fills
            // card details only when tab 0 is selected; for any other index it just clears the
            // fields and enables the amount field.
            public void widgetSelected(SelectionEvent e) {

                if ((chargeTabFolder.getSelectionIndex() == 0 || chargeTabFolder
                        .getSelectionIndex() == 1)
                        && scm != null) {

                    buildData(scm.getText());
                }
            }
        });

        // 指定卡号充值标签
        TabItem tabItem1 = new TabItem(chargeTabFolder, SWT.NONE);
        tabItem1.setText("指定卡号充值");

        // 标签组控件
        Group defineGroup = new Group(chargeTabFolder, SWT.NONE);

        GridLayout defineGroupGridLayout = new GridLayout();
        defineGroupGridLayout.numColumns = 2;

        defineGroup.setLayout(defineGroupGridLayout);

        // 卡号
        Label cardLabel = new Label(defineGroup, SWT.NONE);
        cardLabel.setText("卡号");
        scm = new SwipeCardModule(defineGroup);
        scm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Each card number delivered by the swipe module refreshes the info fields and the amount
        // field's enabled state through buildData.
        scm.addCallBack(new SwipCardCallBack() {

            @Override
            public void doBusiness(String cardNo) {

                buildData(cardNo);
            }
        });

        // 卡用途
        CLabel useTypeLabel = new CLabel(defineGroup, SWT.NONE);
        useTypeLabel.setText("卡用途");
        // These read-only fields are written only by buildData and are never read back by
        // okPressed, which looks the card up again.
        cardUseTypeText = new Text(defineGroup, SWT.READ_ONLY | SWT.BORDER);
        cardUseTypeText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
                false));

        // 会员名
        CLabel userNameLabel = new CLabel(defineGroup, SWT.NONE);
        userNameLabel.setText("会员名");
        userNameText = new Text(defineGroup, SWT.READ_ONLY | SWT.BORDER);
        userNameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
                false));

        // 卡余额
        CLabel moneyBalLabel = new CLabel(defineGroup, SWT.NONE);
        moneyBalLabel.setText("卡余额");
        moneyBalText = new Text(defineGroup, SWT.READ_ONLY | SWT.BORDER);
        moneyBalText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
                false));

        // 卡积分
        CLabel rewardBalLabel = new CLabel(defineGroup, SWT.NONE);
        rewardBalLabel.setText("卡积分");
        rewardBalText = new Text(defineGroup, SWT.READ_ONLY | SWT.BORDER);
        rewardBalText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
                false));

        tabItem1.setControl(defineGroup);

        // 批量充值标签
        TabItem tabItem2 = null;

        if (tabItem2 != null) {

            tabItem2.setText("批量充值");
            // 标签组控件
            Group batchGroup = new Group(chargeTabFolder, SWT.NONE);

            GridLayout batchGroupGridLayout = new GridLayout();
            batchGroupGridLayout.numColumns = 2;
            batchGroup.setLayout(batchGroupGridLayout);

            // 批量开始卡号
            CLabel batchStartLabel = new CLabel(batchGroup, SWT.NONE);
            batchStartLabel.setText("起始卡号");
            batchStartText = new Text(batchGroup, SWT.BORDER);
            batchStartText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,
                    true, false));

            // 批量结束卡号
            CLabel batchEndtLabel = new CLabel(batchGroup, SWT.NONE);
            batchEndtLabel.setText("结束卡号");
            batchEndText = new Text(batchGroup, SWT.BORDER);
            batchEndText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
                    false));

            tabItem2.setControl(batchGroup);

        }

        // This runs after the tab folder and info fields exist, because buildData reads the
        // selected tab index and writes those fields.
        if (StringUtils.isNotEmpty(accountId)) {

            scm.setText(accountId);
            buildData(accountId);
        }

        Color white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
        transAmountText.setBackground(white);
        rewardsText.setBackground(white);

        // The batch fields are created only inside the batch tab block above, so either one may be
        // null here.
        if (batchStartText != null) {

            batchStartText.setBackground(white);
        }
        if (batchEndText != null) {

            batchEndText.setBackground(white);
        }

        // "同时更新账户金额"
        updateAccountValueCheck = new Button(container, SWT.CHECK);
        updateAccountValueCheck.setText("同时更新账户金额");
        updateAccountValueCheck.setSelection(true);
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        updateAccountValueCheck.setLayoutData(gd);
        updateAccountValueCheck.setVisible(false);

        // Adjustment mode is set up last because initDialog4TransLine uses the amount, rewards and
        // checkbox widgets created above. The OK button is created after this area, with okBtnLabel.
        if (chargeTransLine != null) {

            initDialog4TransLine();
        }

        return container;
    }

    /**
     * Looks up the card and always clears the four info fields first, so a missing card never
     * leaves the previous card's data on screen. Details are filled only when the card exists and
     * tab 0 is selected. A use type "0" card forces the amount to "0" and disables it; okPressed
     * then requires rewards above 0 for it. Use type "1" re-enables the amount. Any other use type
     * leaves the enabled state unchanged.
     */
    private void buildData(String cardNum) {

        Card card = cardInfoService.getCardByNum(cardNum);

        int index = chargeTabFolder.getSelectionIndex();
        // 先清空上一张卡的信息
        cardUseTypeText.setText("");
        userNameText.setText("");
        moneyBalText.setText("");
        rewardBalText.setText("");
        // 在指定号处充值
        if (card != null && index == 0) {

            String cardUseTypeId = card.getUseTypeId();
            // ComboItemList maps the use type id to the text shown.
            cardUseTypeText.setText(ComboItemList.getCardUseById(cardUseTypeId));
            String userId = card.getCustomerId();


            if (StringUtils.isNotEmpty(userId)) {
            	
            	//查找不到记录，返回null
                Customer customer = customerService.find(Customer.class, userId);
                if(customer!=null){
                	userNameText.setText(customer.getName());
                }
                
            }

            AccountInfo accountInfo = accountService.getAccountInfo(cardNum);

            if (accountInfo != null) {

                // The balance is shown rounded HALF_UP to two decimals, for example 12.345 shows
                // as "12.35".
                moneyBalText.setText(accountInfo.getAmount()
                        .setScale(2, RoundingMode.HALF_UP).toString());
                rewardBalText.setText(accountInfo.getRewards() + "");
            }

            if (cardUseTypeId.equals("0")) {

                transAmountText.setText("0");
                transAmountText.setEnabled(false);
            }
            if (cardUseTypeId.equals("1")) {

                transAmountText.setEnabled(true);
            }
        } else {

            transAmountText.setEnabled(true);
        }
    }

    /**
     * JFace builds the button bar after createDialogArea, so okBtnLabel already shows "充值调整" in
     * adjustment mode.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        createButton(parent, IDialogConstants.OK_ID, okBtnLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
    }

    /**
     * Every validation failure shows an error, usually moves focus to the field at fault, and
     * returns, leaving the dialog open. Only the success path calls super.okPressed, which closes
     * it.
     */
    @Override
    protected void okPressed() {

        String transAmount = transAmountText.getText();

        if (StringUtils.isEmpty(transAmount)) {

            MsgDialog.openError(null, "错误提示", "请输入充值金额");
            transAmountText.setFocus();
            return;
        } else if (!transAmount.matches("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$")) {

            MsgDialog.openError(null, "错误提示", "充值金额应是最多包含两位小数的数值");
            transAmountText.setFocus();
            return;
        }

        String rewards = rewardsText.getText();

        if (StringUtils.isEmpty(rewards)) {

            rewards = "0";
        }
        // Only digits are allowed, so rewards are never negative. An empty field was already
        // turned into "0" above. At most 9 digits, so Integer.valueOf and parseInt below cannot
        // overflow.
        if (!rewards.matches("^\\d{0,9}$")) {

            MsgDialog.openError(null, "错误提示", "赠送积分应是整数");
            rewardsText.setFocus();
            return;
        }

        // This compares strings, so amount "0" with rewards "0" stops here, but "0.00" with "0"
        // gets through to the numeric checks that follow.
        if (transAmount.equals("0") && rewards.equals("0")) {

            MsgDialog.openError(null, "错误提示", "充值金额和赠送积分至少有一个大于0");
            transAmountText.setFocus();
            return;
        }

        // Holds the card numbers to charge: the single typed card on tab 0, or the range returned
        // by the account service on tab 1.
        List<String> cardNoList = new ArrayList<String>();
        Card card = null;
        int index = chargeTabFolder.getSelectionIndex();

        if (index == 0) {

            String cardNo = scm.getText();

            if (cardNo == null || cardNo.trim().length() == 0) {

                MsgDialog.openError(null, "错误提示", "请输入卡号");
                scm.setFocus();
                return;
            }

            // The card is looked up again because the number may have been typed without a
            // callback, so the info shown by buildData may not match it.
            card = cardInfoService.getCardByNum(cardNo);

            if (card == null) {

                MessageBox mb = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
                mb.setText("卡充值");
                mb.setMessage("充值卡账号不存在!");
                mb.open();
                scm.setFocus();

                return ;
            }
            cardNoList.add(cardNo);

        }

        if (index == 1) {

            String batchStartNo = batchStartText.getText();
            String batchEndNo = batchEndText.getText();

            if (StringUtils.isEmpty(batchStartNo)) {

                MsgDialog.openInformation(null, "卡充值", "起始充值卡号不能为空!");
                batchStartText.setFocus();

                return;
            }

            if (StringUtils.isEmpty(batchEndNo)) {

                MsgDialog.openInformation(null, "卡充值", "截止充值卡号不能为空!");
                batchEndText.setFocus();
                return;
            }

            // Both ends of the range must exist as cards. card is left holding the end card, which
            // the use type checks below then test.
            card = cardInfoService.getCardByNum(batchStartNo);

            if (card == null) {

                MsgDialog.openInformation(null, "卡充值", "起始充值卡号不存在!");
                batchStartText.setFocus();
                return;
            }
            card = cardInfoService.getCardByNum(batchEndNo);
            if (card == null) {

                MsgDialog.openInformation(null, "卡充值", "截止充值卡号不存在!");
                batchEndText.setFocus();
                return;
            }

            cardNoList = accountService.getCardNoByStartEndNum(batchStartNo,
                    batchEndNo);
        }

        // Compares numerically, so "0.00" counts as zero. A zero amount is refused for any batch
        // charge and for use type "1" cards.
        if (new BigDecimal(transAmount).compareTo(new BigDecimal(0)) == 0
                && (index == 1 || card.getUseTypeId().equals("1"))) {

            MsgDialog.openError(null, "错误提示", "消费积分卡充值金额必须大于0");
            transAmountText.setFocus();
            return;
        }

        // A use type "0" card can only receive points, since its amount is forced to 0 and never
        // sent, so it needs rewards above 0.
        if (Integer.valueOf(rewards) == 0 && card.getUseTypeId().equals("0")) {

            MsgDialog.openError(null, "错误提示", "积分卡赠送积分必须大于0");
            rewardsText.setFocus();
            return;
        }
        // Card status and account status must both be "0" on the single-card tab. The adjustment
        // branch reads this account again and depends on it existing.
        if(index==0){
        
        if (!card.getCardStatus().equals("0")) {

            MsgDialog.openInformation(null, "卡充值", "卡非正常状态!");
            return;
        }
        AccountInfo accountInfo = accountService
                .getAccountInfo(card.getCardNum());
        if (accountInfo == null) {

            MsgDialog.openInformation(null, "卡充值", "充值卡号账户不存在!");
            return;
        }
        if (!accountInfo.getStatus().equals("0")) {

            MsgDialog.openInformation(null, "卡充值", "卡账户非正常状态!");
            return;
        }
        
        }
        // Any exception from charging or saving ends up in the catch below, which shows a generic
        // error and keeps the dialog open.
        try {
            // 执行充值
            if (chargeTransLine == null) {
            
                for (String cardNo : cardNoList) {
                    
                    // Card and account are read fresh for every number, since a batch list comes
                    // only as numbers.
                    Card tempCard = cardInfoService.getCardByNum(cardNo);
                    AccountInfo tempAccountInfo = accountService
                            .getAccountInfo(cardNo);

                    CftInnerMessage innerMessage = new CftInnerMessage();
                    CftMessage message = new CftMessage();

                    message.setType(CftMessageType.CHARGE);

                    // Only use type "1" cards carry an amount, rounded HALF_UP to two decimals;
                    // for other use types the message carries just the points.
                    if (tempCard.getUseTypeId().equals("1")) {
                        message.setTranAmt(new BigDecimal(transAmount)
                                .setScale(2, RoundingMode.HALF_UP));
                    }
                    message.setInOrOut("0");
                    message.setCardNo(cardNo);
                    message.setRewards(Integer.parseInt(rewards));
                    message.setAccountNo(tempAccountInfo.getAccountNo());
                    message.setOperator(Global.getInstance()
                            .getCurrentOperator());
                    innerMessage.setAccountInfo(tempAccountInfo);
                    innerMessage.setMessage(message);
                    try {
                        String systemType = Global.getInstance()
                                .getSystemParam().getSystemType();
                        // The charge service only runs when the system type, trimmed, is exactly
                        // "LOCAL". In any other mode nothing is charged and the dialog says so. An
                        // exception stops the loop and is reported below as a charge error.
                        if (systemType != null
                                && systemType.trim().equals("LOCAL")) {
                            serviceFactory.getCardChargeService().execute(
                                    innerMessage);
                        } else {
                            // Returns without closing the dialog or showing the success message.
                            MsgDialog.openError(null, "卡充值", "非本地系统，不能充值!");
                            return;
                        }
                    } catch (Exception e) {
                        // Rethrown so the outer catch reports it. The loop itself does nothing to
                        // undo cards that were already charged earlier in the list.
                        e.printStackTrace();
                        throw e;
                    }
                    
                } 
            } else {
                /**
                 * 做充值调整，需要进行参数验证
                 * 如果交易流水的金额和跟账户当前余额互相影响，例如：调整，则需要做账户的正负判断
                 * 
                 * **/
                BigDecimal orgTransAmt = chargeTransLine.getTransAmt();
                int orgAcquireRewards = chargeTransLine.getAcquireRewards();

                BigDecimal newTransAmt = new BigDecimal(
                        transAmountText.getText());
                int newAcquireRewards = Integer.parseInt(rewards);

                StringBuffer confirmMsg = new StringBuffer("");

                // When the checkbox is selected, refuses any reduction larger than the current
                // balance. Example: original amount 100, new amount 30, balance 50; the reduction
                // of 70 exceeds 50, so it is refused. With the checkbox cleared the account is not
                // touched, so this check does not apply.
                AccountInfo accountInfo = accountService.getAccountInfo(card
                        .getCardNum());


                // 如果要减少赠送的积分，要看参与反转的积分够否。
                if (((newAcquireRewards < orgAcquireRewards && (orgAcquireRewards - newAcquireRewards) > accountInfo
                        .getRewards())
                // 如果要减少充值金额，要看参与反转的金额够否
                        || (newTransAmt.compareTo(orgTransAmt) == -1 && orgTransAmt
                                .subtract(newTransAmt).compareTo(
                                        accountInfo.getAmount()) == 1))
                        && updateAccountValueCheck.getSelection()) {

                    confirmMsg.append("原充值金额:").append(orgTransAmt.toString()).append(
                            ";").append("原赠送积分:").append(orgAcquireRewards).append(";")
                            .append("\r\n");
                    confirmMsg.append("调整后充值金额:").append(newTransAmt.toString())
                            .append(";").append("调整后赠送积分:").append(
                                    newAcquireRewards).append(";").append("\r\n");
                    confirmMsg.append("账户当前金额:").append(accountInfo.getAmount())
    						 .append(";").append("账户当前积分:").append(accountInfo.getRewards())
    						 .append(";").append("\r\n");

                    confirmMsg.append("充值调整并同步账户金额操作会造成账户金额值为负，不能进行操作");
                    
                    MsgDialog.openWithSize(MsgDialog.INFORMATION, null,
                            "卡充值",confirmMsg.toString(), SWT.NONE , 450, 160);
                    return;
                }

                // 如果两者没有变化
                if (newTransAmt.compareTo(orgTransAmt) == 0
                        && newAcquireRewards == orgAcquireRewards) {

                    // compareTo treats 100 and 100.00 as equal. Either answer returns without
                    // saving; confirming only closes the dialog.
                    confirmMsg.append("调整后的充值金额和充值积分一致，");

                    confirmMsg.append("确认取消充值调整吗？");

                    boolean flag = MsgDialog.openWithSize(
                            MsgDialog.CONFIRM, null, "卡充值调整", confirmMsg
                                    .toString(), SWT.NONE ,450, 130);

                    if (flag) {

                        close();
                    }
                    return;
                }

                // The account moves by the difference from the original line. Example: balance 50,
                // original 100, new 120 gives 70; points 10, original 5, new 8 gives 13.
                BigDecimal afterTransAmt = accountInfo.getAmount().add( newTransAmt.subtract(orgTransAmt));
                int afterRewards = accountInfo.getRewards()+(newAcquireRewards - orgAcquireRewards);
                
                // 调整操作,记录调整点及对账户的影响
                confirmMsg.append("原充值金额:").append(orgTransAmt.toString()).append(
                        ";").append("原赠送积分:").append(orgAcquireRewards).append(";")
                        .append("\r\n");
                confirmMsg.append("调整后充值金额:").append(newTransAmt.toString())
                        .append(";").append("调整后赠送积分:").append(
                                newAcquireRewards).append(";").append("\r\n");
                confirmMsg.append("账户当前金额:").append(accountInfo.getAmount())
						 .append(";").append("账户当前积分:").append(accountInfo.getRewards())
						 .append(";").append("\r\n");

                // The new totals are shown only when they will actually be saved.
                if (updateAccountValueCheck.getSelection()) {
                    
                    confirmMsg.append("调整后账户金额:").append(
                            afterTransAmt.toString())
                            .append(";").append("调整后账户积分:").append(
                                    afterRewards).append("\r\n");
                }

                confirmMsg.append("确认发起充值调整吗？");

                boolean flag = MsgDialog.openWithSize(MsgDialog.CONFIRM,
                        null, "卡充值调整", confirmMsg.toString(), SWT.NONE ,450, 180);
                if (!flag) {

                    return;
                }
                // The transaction line is always saved first; the account is saved only if the
                // checkbox is selected. If the account save throws, the line update has already
                // been made and the catch reports an error.
                chargeTransLine.setTransAmt(newTransAmt);
                chargeTransLine.setAcquireRewards(newAcquireRewards);
                transLineService.updateTransLine(chargeTransLine);

                if (updateAccountValueCheck.getSelection()) {

                    accountInfo.setAmount(afterTransAmt);
                    accountInfo.setRewards(afterRewards);
                    accountService.saveAccountInfo(accountInfo);
                }
            }
            // Reached after every card has been charged or the adjustment has been saved;
            // super.okPressed then closes the dialog.
            MsgDialog.openInformation(null, "卡充值", "充值成功!");
            super.okPressed();
        } catch (Exception e) {
            MsgDialog.openError(null, "卡充值", "充值出错!");
            e.printStackTrace();
        }

    }

    /**
     * Width is fixed at 300 pixels; height keeps the default computed size.
     */
    protected Point getInitialSize() {

        return new Point(300, super.getInitialSize().y);
    }

    protected Point getInitialLocation(Point initialSize) {

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();
        // Centers the dialog on the active workbench window. Example: window at x 100, width 1000,
        // dialog width 300 gives x = 100 + 350 = 450. The same calculation is used for y.
        int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x) / 2;
        int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y) / 2;
        Point location = new Point(x, y);

        return location;
    }
}
