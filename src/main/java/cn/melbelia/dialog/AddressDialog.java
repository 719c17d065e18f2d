/*
 * Shows a bottom-anchored sheet with up to three linked wheels for province, city and area, built
 * from three bundled JSON lists merged into one province list. Choosing a province refills the
 * city and area wheels, and choosing a city refills the area wheel, so each lower wheel always
 * holds the children of the item chosen above it. On confirm, the selected item of every wheel is
 * read by its position and passed to the ChooseResult callback, and then the sheet closes.
 * setTitle and setCanLoop act on views created in the constructor, so they can be called any time
 * after construction.
 */
package cn.melbelia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbelia.bean.Address;
import cn.melbelia.utils.DisplayUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择（三级联动）
 * 可通过setCanLoop设置轮子是否可循环
 * */
public class AddressDialog extends Dialog {

    private WheelPicker wheelProvince;
    private WheelPicker wheelCity;
    private WheelPicker wheelArea;
    /**
     * Merged provinces from all three files, in file order; the constructor reads its first entry,
     * so the merged list must not be empty.
     */
    private List<Address> addressList;
    private final Activity context;
    private final TextView tv_title;


    public void setChooseResult(ChooseResult listener) {
        this.listener = listener;
    }

    /**
     * Optional; when it is null, confirm only closes the sheet.
     */
    private ChooseResult listener;

    /**
     * count is how many wheels, starting from province, are made visible and styled: 1 gives
     * province only, 2 adds city, 3 adds area, and 0 or less touches none.
     */
    public AddressDialog(Activity context, final int count) {
        super(context, R.style.dialog_bottom);
        this.context = context;

        String file1 = JsonUtil.doRead(context, R.raw.address);
        String file2 = JsonUtil.doRead(context, R.raw.address1);
        String file3 = JsonUtil.doRead(context, R.raw.address2);

        addressList = JsonUtil.getList(file1, new TypeToken<List<Address>>() {
        });
        List<Address> list2 = JsonUtil.getList(file2, new TypeToken<List<Address>>() {
        });
        List<Address> list3 = JsonUtil.getList(file3, new TypeToken<List<Address>>() {
        });

        // Appending keeps the first file's provinces first, so index 0 of the province wheel is
        // the first entry of the first file.
        addressList.addAll(list2);
        addressList.addAll(list3);


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_select, null);

        // stretch the layout to the full screen width
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        layout.setMinimumWidth(dm.widthPixels);

        tv_title = (TextView) layout.findViewById(R.id.tv_title);

        wheelProvince = (WheelPicker) layout.findViewById(R.id.wheel1);
        wheelCity = (WheelPicker) layout.findViewById(R.id.wheel2);
        wheelArea = (WheelPicker) layout.findViewById(R.id.wheel3);

        // Seed the lower wheels with the first province's first city and that city's areas, so
        // they match the province wheel's starting selection before anything is scrolled.
        wheelProvince.setData(addressList);
        wheelCity.setData(addressList.get(0).getCity());
        wheelArea.setData(addressList.get(0).getCity().get(0).getRegion());


        // Wheels beyond count keep the visibility the layout gives them and get no styling, but
        // they are still filled with data and still read on confirm.
        if (count >= 1) {
            wheelProvince.setVisibility(View.VISIBLE);
            wheelInit(wheelProvince);
        }

        if (count >= 2) {
            wheelCity.setVisibility(View.VISIBLE);
            wheelInit(wheelCity);
        }

        if (count >= 3) {
            wheelArea.setVisibility(View.VISIBLE);
            wheelInit(wheelArea);
        }

        wheelProvince.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {
                // NullPointerExceptions from a province with missing city or region data are
                // caught and logged below, so the picker keeps running.
                try {
                    List<Address.CityBean> data1 = ((Address) data).getCity();
                    wheelCity.setData(data1);
                    // Refilling the city wheel puts it back at its first entry, so the area list
                    // is taken from that first city.
                    Address.CityBean cityBean = data1.get(0);
                    List<Address.CityBean.RegionBean> region = cityBean.getRegion();
                    // A city without regions gets a single placeholder entry named 不限地区, so the
                    // area wheel is never left without data; here the placeholder's full name is
                    // the city's full name plus 不限地区, e.g. a city named X gives X不限地区.
                    if (region == null) {
                        region = new ArrayList<>();
                        Address.CityBean.RegionBean regionBean = new Address.CityBean.RegionBean();
                        regionBean.setFullName(cityBean.getFullName()+"不限地区");
                        regionBean.setName("不限地区");
                        region.add(regionBean);
                    }
                    wheelArea.setData(region);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        wheelCity.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {
                Address.CityBean cityBean = ((Address.CityBean) data);
                List<Address.CityBean.RegionBean> region = cityBean.getRegion();
                // Same placeholder as on a province change, except that the full name is the
                // city's full name unchanged.
                if (region == null) {
                    region = new ArrayList<>();
                    Address.CityBean.RegionBean regionBean = new Address.CityBean.RegionBean();
                    regionBean.setFullName(cityBean.getFullName());
                    regionBean.setName("不限地区");
                    region.add(regionBean);

                }
                wheelArea.setData(region);
            }
        });

        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Each wheel's current position indexes its own data list, which the two
                    // listeners above keep in step with the wheel above it.
                    List<Address> list = wheelProvince.getData();
                    Address address = list.get(wheelProvince.getCurrentItemPosition());
                    List<Address.CityBean> data1 = wheelCity.getData();
                    Address.CityBean cityBean;
                    cityBean = data1.get(wheelCity.getCurrentItemPosition());
                    List<Address.CityBean.RegionBean> data2 = wheelArea.getData();
                    Address.CityBean.RegionBean regionBean;

                    regionBean = data2.get(wheelArea.getCurrentItemPosition());

                    // The callback runs before dismiss, while the wheels still hold the selection.
                    listener.result(address, cityBean, regionBean);
                }

                dismiss();
            }
        });

        Window window = getWindow();
        // Anchor the window to the bottom of the screen; onWindowAttributesChanged applies the
        // edited attributes to the window.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(wl);
        setContentView(layout);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // A back press or an outside tap cancels the sheet, and this path also ends by dismissing
        // it.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
    }


    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * 设置滚轮可循环
     */
    public void setCanLoop(boolean loop) {
        // This overrides the looping that wheelInit turns on, and it applies to all three wheels,
        // including the ones left hidden.
        if (wheelProvince != null) {
            wheelProvince.setCyclic(loop);
        }
        if (wheelCity != null) {
            wheelCity.setCyclic(loop);
        }
        if (wheelArea != null) {
            wheelArea.setCyclic(loop);
        }
    }

    /**
     * Shared look for the visible wheels: five rows, 16dp text, 20dp spacing, separate colours for
     * the selected row and the others, an indicator, and looping on by default.
     */
    private void wheelInit(WheelPicker wheel) {
        wheel.setVisibleItemCount(5);
        wheel.setItemTextSize(DisplayUtil.dp2px(context, 16));
        wheel.setItemSpace(DisplayUtil.dp2px(context, 20));
        wheel.setSelectedItemTextColor(context.getResources().getColor(R.color.grey32));
        wheel.setItemTextColor(context.getResources().getColor(R.color.greyB5));
        wheel.setCurtain(false);
        wheel.setAtmospheric(true);
        wheel.setCyclic(true);
        wheel.setIndicator(true);
        wheel.setIndicatorColor(context.getResources().getColor(R.color.light_gray_14));
    }


    /**
     * Receives the chosen province, city and area objects; the area may be the generated 不限地区
     * placeholder.
     */
    public interface ChooseResult {
        void result(Address address, Address.CityBean city, Address.CityBean.RegionBean region);
    }
}
