/*
 * Confirms and pays for a collaborative case-discussion order. onCreate reads the synergy id and
 * order type from the intent, wires the payment-password dialog, and calls loadData. loadData
 * fills the list header with case details, adds an optional coupon footer and lists the doctors
 * with their fees. Pressing pay checks the balance: the user either sets a payment password first
 * or confirms in the dialog, which sends the pay request. A coupon chosen in MyDiscountUI comes
 * back as an EventBus event and changes the total shown. That event needs the screen to stay
 * registered from onCreate until onDestroy.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.AppManager;
import cn.melbelia.MyApplication;
import cn.melbelia.adapter.GridImageAdapter;
import cn.melbelia.adapter.OrderDoctorsAdapter;
import cn.melbelia.bean.BalanceBean;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.CaseBean;
import cn.melbelia.bean.CaseDetailsBean;
import cn.melbelia.bean.DiscountBean;
import cn.melbelia.bean.EventCase;
import cn.melbelia.bean.MessageEvent;
import cn.melbelia.dialog.PayPwdDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.ArithUtil;
import cn.melbelia.utils.HtmlText;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能：研讨申请确认订单
 */
public class XietongOrderUI extends ActionBarUI {

    public static String TYPE="TYPE";

    /**
     * Read from the "SYNERGY_ID" extra and sent with every request as well as the coupon and
     * case-details intents.
     */
    public String synergyId;
    /**
     * Stays "2" unless the TYPE extra is present. It is sent with the pay request and decides
     * whether the coupon footer is shown.
     */
    private String type="2";
    @BindView(R.id.tvPayCount)
    TextView tvPayCount;
    @BindView(R.id.layout)
    RelativeLayout layout;
    @BindView(R.id.listview)
    ListView listview;
    /**
     * Null until the detail request succeeds, because it lives in the footer built there.
     */
    TextView tvDiscount;//折扣券
    private OrderDoctorsAdapter adapter;
    private GridImageAdapter gridAdapter;

    private View headerView;
    /**
     * Null until a coupon event arrives. While set, its id goes with the payment and its amount is
     * taken off the total.
     */
    private DiscountBean.Discount chooseDiscount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_xietong_order);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        String s=getIntent().getStringExtra(TYPE);
        if(s!=null) type=s;

        // Registers for the coupon event handled by onEventMainThread. It must be unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        showBack(true, 0);
        showTitle(true, "研讨申请确认");
        synergyId = getIntent().getStringExtra("SYNERGY_ID");

        layout.setVisibility(View.GONE);
        payPwdDialog=new PayPwdDialog(this);
        // Runs after the user finishes the password dialog. It sends the order type and the chosen
        // coupon, if any, with the payment.
        payPwdDialog.setCallBack(new PayPwdDialog.CallBack() {
            @Override
            public void onFinish() {
                Map<String,Object> map=new HashMap<>();
                map.put("doctorId",MyApplication.curUser.getId());
                map.put("synergyId",synergyId);
                map.put("type",type);
                if(chooseDiscount!=null)
                    map.put("couponId",chooseDiscount.id);
                postDialogRequest(true,false,"http://api.example/xietong/api/synergy/pay_by_wechat.json",map,new HttpCallBack() {
                    @Override
                    public void result(boolean success, String back) {
                        BaseBean bean= JsonUtil.getBean(back,BaseBean.class);
                        // On success it broadcasts event 2002 with the synergy id and a
                        // DOCTOR_RESET case event so other screens can update, then leaves this
                        // screen.
                        if(success&&bean!=null&&bean.httpCheck()){
                            EventBus.getDefault().post(new MessageEvent(2002,synergyId));
                            EventBus.getDefault().post(new EventCase(EventCase.Type.DOCTOR_RESET));
                            jumpCaseDetailsUI();
                            return;
                        }
                        // The loading dialog is closed only on this failure path. On success the
                        // screen moves away instead.
                        closeLoadingDialog();
                        showFailureTost(back,bean,"支付失败");

                        // A "余额不足" (insufficient balance) message sends the user to RechargeUI.
                        if(bean!=null&&"余额不足".equals(bean.message))
                            openUI(RechargeUI.class);
                    }
                });
            }
        });

        loadData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private PayPwdDialog payPwdDialog;
    @Subscribe
    public void onEventMainThread(DiscountBean.Discount d){
        chooseDiscount=d;
        tvDiscount.setText("已抵扣"+d.amount+"元");
        tvPayCount.setText(String.format("￥%s", getAmount()));
    }

    private CaseBean details;
    private void loadData() {
        Map<String,Object> map=new HashMap<>();
        map.put("doctorId",MyApplication.curUser.getId());
        map.put("synergyId",synergyId);
        // The detail request always sends type "2", whatever the TYPE extra says.
        map.put("type","2");
        postDialogRequest(true,"http://api.example/xietong/api/synergy/detail.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String back) {
                CaseDetailsBean bean= JsonUtil.getBean(back,CaseDetailsBean.class);
                if(success&&bean!=null&&bean.object!=null
                        &&bean.httpCheck()){
                    layout.setVisibility(View.VISIBLE);
                    details=bean.object;

                    String xingbie="";
                    // Codes other than 0 and 1 all show as female, so 2 shows as "女性".
                    switch(details.cottoms.sex){
                        case 0:
                            xingbie="保密";
                            break;
                        case 1:
                            xingbie="男性";
                            break;
                        default:
                            xingbie="女性";
                            break;
                    }
                    // headerView is still null on the first call here, so the header layout comes
                    // from this call.
                    ViewHolder holder=ViewHolder.get(XietongOrderUI.this,headerView,null,R.layout.header_xietong_order,0);
                    holder.setText(R.id.tvSn,"病例编号："+details.sn);
                    StringBuilder sb=new StringBuilder();
                    sb.append(details.createDate).append("<br>");
                    sb.append("所属亚专科：").append(details.cottoms.departmentName).append("<br>");
                    sb.append("基本信息：").append(xingbie).append(", ").append(details.cottoms.age).append("<br>");
                    sb.append("视力：").append("右").append(details.cottoms.shiliQingkR).append(" ").append("左").append(details.cottoms.shiliQingkL).append("<br>");


                    sb.append("病史：").append(details.cottoms.buchong).append("<br>");
                    sb.append("研讨内容：").append(details.cottoms.yaoqiu);
                    // The lines are joined with "<br>" and handed to HtmlText for display in
                    // tvContent.
                    HtmlText htmlText=new HtmlText(XietongOrderUI.this,(TextView)holder.getView(R.id.tvContent),sb.toString());

                    final GridView gridView = (GridView)holder.getView(R.id.imageGrid);
                    // With no images, the grid is hidden rather than left empty.
                    if(details.cottoms.images==null||details.cottoms.images.size()<=0){
                        gridView.setVisibility(View.GONE);
                    }else {
                        gridView.setVisibility(View.VISIBLE);
                        // An existing adapter is refilled rather than replaced.
                        if(gridAdapter==null) {
                            List<String> list = details.cottoms.images;
                            gridAdapter=new GridImageAdapter(XietongOrderUI.this, list);
                            gridView.setAdapter(gridAdapter);
                        }else {
                            gridAdapter.resetNotify(details.cottoms.images);
                        }
                    }

                    View v= LayoutInflater.from(XietongOrderUI.this).inflate(R.layout.foot_xietong_order,null);
                    tvDiscount= (TextView) v.findViewById(R.id.tvDiscount);
                    AutoLinearLayout btnDiscount= (AutoLinearLayout) v.findViewById(R.id.btnDiscount);
                    btnDiscount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(XietongOrderUI.this, MyDiscountUI.class);
                            intent.putExtra(MyDiscountUI.NEED_EVENT,true);
                            intent.putExtra("SYNERGY_ID",synergyId);
                            startActivity(intent);
                        }
                    });
                    headerView=holder.getConvertView();
                    // The header and footer are added before setAdapter, which ListView requires
                    // on older platform versions.
                    listview.addHeaderView(headerView);
                    // Types "3" and "16" get no coupon footer, so no coupon can be picked for
                    // them.
                    if(!type.equals("3")&&!type.equals("16"))
                        listview.addFooterView(v);

                    List<CaseBean.Doctor> list=details.doctors;
                    adapter=new OrderDoctorsAdapter(XietongOrderUI.this,list);
                    listview.setAdapter(adapter);
                    tvPayCount.setText(String.format("￥%s",getAmount()));
                    return;
                }
                showFailureTost(back,bean,null);
            }
        });
    }

    /**
     * Adds up the fees of every doctor not marked consFreeDoctor, then subtracts the chosen
     * coupon, using ArithUtil with scale 2. An empty fee counts as "0.00". For example, fees "100"
     * and "50" plus one free doctor, less a coupon of "20", give 130. A null doctor list returns
     * "0.00" before any coupon is applied.
     */
    private String getAmount(){
        if(details.doctors==null) return "0.00";
        String allCount="0.00";
        for(CaseBean.Doctor d:details.doctors){
            if(d.consFreeDoctor)
                continue;

            String s=d.consDoctor;
            if(TextUtils.isEmpty(s))
                s="0.00";
            allCount= ArithUtil.add(allCount,s, 2);
        }

        if(chooseDiscount!=null)
            allCount=ArithUtil.sub(allCount,chooseDiscount.amount, 2);
        return allCount;
    }

    private void jumpCaseDetailsUI(){
        // With the "noJump" extra the caller gets result code 1 and no new screen opens.
        if(getIntent().getBooleanExtra("noJump",false))
            setResult(1);
        else {
            Log.i("intentTest","来自XietongOrderUI的跳转"+synergyId);
            // Closes any CaseDetailsUI already open, then starts a fresh one for this synergy id.
            AppManager.finishActivity(CaseDetailsUI.class);
            Intent intent = new Intent(this, CaseDetailsUI.class);
            intent.putExtra("SYNERGY_ID", synergyId);
            startActivity(intent);
        }
        // Runs on both paths, so this order screen always closes after a successful payment.
        finish();
    }

    @OnClick(R.id.btnPay)
    public void onViewClicked() {
        getBalance();
    }

    private void getBalance() {
        Map<String,Object> map=new HashMap<>();
        map.put("doctorId",MyApplication.curUser.getId());
        postDialogRequest(true,"http://api.example/xietong/api/balance/getBalance.json",map,new HttpCallBack() {
            @Override
            public void result(boolean success, String back) {
                BalanceBean bean= JsonUtil.getBean(back,BalanceBean.class);
                if(success&&bean!=null&&bean.httpCheck()
                        ){
                    // A flag of 1 means no payment password is set yet, so the user is sent to set
                    // one instead of seeing the dialog.
                    if (bean.object.getIsPasswordNull() == 1) {
                        SetPayPwdUI.open(XietongOrderUI.this, true);
                    } else {
                        payPwdDialog.show();
                    }
                    return;
                }
                showFailureTost(back,bean,"支付失败");
            }
        });
    }
}
