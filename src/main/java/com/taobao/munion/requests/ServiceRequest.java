/*
 * Builds the parameter set of an item-list request from an ExchangeDataService, plus device,
 * locale, network, location, clock and app package values read through the Context held by
 * AppContext. All of the work happens in the constructor as a fixed sequence of addParam calls on
 * the BaseRequest parent. The whole body sits in one try block, so an exception at any step stops
 * every later parameter from being added, yet the object is still created and holds only the
 * parameters added before the failure.
 */
package com.taobao.munion.requests;

import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.munion.common.AppContext;
import com.taobao.munion.net.BaseRequest;
import com.taobao.munion.utils.Logger;
import com.umeng.common.ufp.Log;
import com.umeng.common.ufp.b;
import com.umeng.common.ufp.util.g;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.common.c_2;
import com.umeng.newxp.controller.ExchangeDataService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ServiceRequest extends BaseRequest {
    public ServiceRequest(ExchangeDataService service) {
        try {
            addParam("sdk_version", ExchangeConstants.sdk_version);
            addParam("protocol_version", ExchangeConstants.protocol_version);

            // 优先使用SlotId，没有时检查是否定义了AppKey
            if (!g.d(service.slot_id)) {
                addParam("slot_id", service.slot_id);
            }
            else {
                String appkey = c_2.a(AppContext.getInstance().getContext(), (ExchangeDataService) null);
                if (!g.d(appkey)) {
                    addParam("app_key", appkey);
                }
                else {
                    // SlotId和AppKey都没有，只记录日志
                    Log.b(ExchangeConstants.LOG_TAG, "Both UMENG_APPKEY and UMENG_SLOTID are empty, please"
                            + " specify either one. Request aborted.");
                }
            }
            if (!TextUtils.isEmpty(c_2.I(AppContext.getInstance().getContext()))) { //获取渠道名
                addParam("channel", c_2.I(AppContext.getInstance().getContext()));
            }
            addParam("layout_type", service.layoutType);
            // Null and empty keywords are both skipped; any other value is sent after passing
            // through c_2.d.
            if (service.getKeywords() != null && !"".equals(service.getKeywords())) {
                addParam("keywords", c_2.d(service.getKeywords()));
            }
            if (!TextUtils.isEmpty(service.slot_act_params)) {
                // slot_act_params is read as a query string: it is split on & and then on =, and
                // only pieces with exactly one = are kept. For example, "a=1&b&c=2=3&d=&a=4"
                // yields only a=4, because "b", "c=2=3" and "d=" do not split into two parts and
                // the later a overwrites the earlier one in the map. Pairs are then added in
                // HashMap order, not input order. An exception here is swallowed, so building goes
                // on with the next parameter.
                String[] slots = service.slot_act_params.split("&");
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    for (String slot : slots) {
                        String[] tmpSlot = slot.split("=");
                        if (tmpSlot.length == 2) {
                            params.put(tmpSlot[0], tmpSlot[1]);
                        }
                    }
                    Set<String> keys = params.keySet();
                    for (String key : keys) {
                        String value = params.get(key);
                        addParam(key, value);
                    }
                } catch (Exception e) {
                }
            }
            // The session id is sent as sid only when g.d rejects it, the same test that decides
            // whether slot_id is used.
            if (!g.d(service.sessionId)) {
                addParam("sid", service.sessionId);
            }

            if (!TextUtils.isEmpty(service.psid)) {
                addParam("psid", service.psid);
            }
            // req_imgs is 1 when ExchangeConstants.DETAIL_PAGE is set and 0 otherwise. req_desc is
            // always 1.
            addParam("req_imgs", ExchangeConstants.DETAIL_PAGE ? 1 : 0);
            addParam("req_desc", 1L);

            addParam("resource_type", "itemlist");

            // 设备信息
            addParam("utdid", com.umeng.newxp.common.b.a.a(AppContext.getInstance().getContext()).a());

            // One deviceId value feeds both device_id and idmd5. The second is that value passed
            // through g.a.
            String deviceId = b.q(AppContext.getInstance().getContext());
            addParam("device_id", deviceId);
            addParam("idmd5", g.a(deviceId));

            addParam("device_model", Build.MODEL);
            addParam("os", "android");
            addParam("landing_type", service.getLandingType());
            String mc = b.B(AppContext.getInstance().getContext());
            if (!TextUtils.isEmpty(mc)) {
                addParam("mc", mc);
            }
            addParam("os_version", Build.VERSION.RELEASE);
            Configuration config = AppContext.getInstance().getContext().getResources().getConfiguration();
            // With no locale, both keys are still sent with the literal text "null". For a zh_CN
            // locale, language is "zh_CN", while locale is the display name in the device's
            // default language, such as "Chinese (China)".
            if (config != null && config.locale != null) {
                addParam("locale", config.locale.getDisplayName());
                addParam("language", config.locale.toString());
            }
            else {
                addParam("locale", "null");
                addParam("language", "null");
            }

            addParam("timezone", b.y(AppContext.getInstance().getContext()));
            addParam("resolution", b.t(AppContext.getInstance().getContext()));
            try {
                // Only the first element of b.u's result is required. The second is read only when
                // the first equals "2G/3G". If the call or either index throws, access is set to
                // "Unknown" and building continues.
                String info[] = b.u(AppContext.getInstance().getContext());
                addParam("access", info[0]);
                if ("2G/3G".equals(info[0])) {
                    addParam("access_subtype", info[1]);
                }
            } catch (Exception e) {
                addParam("access", "Unknown");
            }
            Location location = b.w(AppContext.getInstance().getContext());
            // Coordinates, provider and fix time are sent only when b.w returns a Location. gpst
            // is the fix time in milliseconds since the epoch, as a decimal string.
            if (location != null) {
                addParam("lat", String.valueOf(location.getLatitude()));
                addParam("lng", String.valueOf(location.getLongitude()));
                long gpst = location.getTime();
                addParam("gps_type", location.getProvider());
                addParam("gpst", String.valueOf(gpst));
            }

            //项目简单手机基本信息
            addParam("cpu", b.f());
            //项目时间
            String dateTime = g.a();
            // g.a's text must contain a space. The first space-separated piece becomes date and
            // the second becomes time. With no space, the [1] index throws, and the outer catch
            // ends the build before brand and the package fields are added.
            String curDate = dateTime.split(" ")[0];
            String time = dateTime.split(" ")[1];
            addParam("date", curDate);
            addParam("time", time);
            addParam("brand", Build.MANUFACTURER);
            addParam("timezone", b.y(AppContext.getInstance().getContext()));
            //项目上报Apk相关信息
            String apnm = b.F(AppContext.getInstance().getContext());
            // Each package field below is sent only when it is non-empty.
            if (!TextUtils.isEmpty(apnm)) {
                addParam("apnm", apnm);
            }
            String apvn = b.o(AppContext.getInstance().getContext());
            if (!TextUtils.isEmpty(apvn)) {
                addParam("apvn", apvn);
            }
            String apvc = b.n(AppContext.getInstance().getContext());
            if (!TextUtils.isEmpty(apvc)) {
                addParam("apvc", apvc);
            }
            String adnm = b.p(AppContext.getInstance().getContext());
            if (!TextUtils.isEmpty(adnm)) {
                addParam("adnm", adnm);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("ewall page request e = " + e.toString());
        }
    }

}
