/*
 * Gathers a device's IMEI-style device IDs and IMSI-style subscriber IDs from Android's
 * TelephonyManager, and reads the SIM and network operator. getImeis and getImsis share one
 * pipeline, differing only by a type flag (0 for device IDs, 1 for subscriber IDs). Each first
 * asks the standard and vendor phone services by name. It then tries three reflection-based
 * dual-SIM probes (the Qualcomm multi-SIM manager, the Gemini-style per-slot methods and per-slot
 * TelephonyManager instances) and a per-slot getDeviceId/getSubscriberId lookup. The results are
 * pooled, filtered by the validity checks and de-duplicated through HashMap keys, so the returned
 * order is not defined.
 */
package com.dataeye.tracking.sdk.device.identity;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.dataeye.tracking.sdk.device.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImeiCollector {
    /**
     * Service names probed in order; only lookups that yield an actual TelephonyManager instance
     * are used.
     */
    private static String[] phoneServiceNames =
        {Context.TELEPHONY_SERVICE, "phone1", "phone2", "SpreadDoubleSim"};

    /**
     * Returns false for null and true for an empty string, since the loop never runs and the flag
     * stays true; "111111111111111" gives true, "356938035643809" gives false.
     */
    private static Boolean isAllSameChar(String imeiTmp) {
        Boolean isAllSameChar = false;
        if (imeiTmp != null) {
            isAllSameChar = true;
            char tmp = '0';
            if (imeiTmp.length() > 0) {
                tmp = imeiTmp.charAt(0);
            }
            for (int i = 0; i < imeiTmp.length(); i++) {
                char tmp1 = imeiTmp.charAt(i);
                if (tmp != tmp1) {
                    isAllSameChar = false;
                    break;
                }
            }
        }
        return isAllSameChar;
    }

    /**
     * Returns null when the Activity gate fails or no valid ID is found. Any exception inside the
     * service-name loop abandons the remaining names, but the reflection probes still run because
     * each catches its own errors.
     */
    public static List getImeis(Context context) {
        List imeiList = null;
        // A non-Activity context is queried directly; an Activity context only when
        // ActivityChecker.canQuery allows it.
        if ((!(context instanceof Activity)) || (ActivityChecker.canQuery((Activity) context))) {
            Map map = new HashMap();
            List imeiList1 = new ArrayList();
            List temImeiList = new ArrayList();
            try {
                for (String phoneServiceName : phoneServiceNames) {
                    TelephonyManager telephonyManager = getTelephonyManager(context, phoneServiceName);
                    if (null != telephonyManager) {
                        String imei = telephonyManager.getDeviceId();
                        if ((null != imei) && isValidImei(imei.trim())) {
                            // The untrimmed value is stored even though the trimmed one was
                            // validated, so a padded ID and its trimmed twin from a probe become
                            // two distinct map keys.
                            temImeiList.add(imei);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug("Get Imeis exception!");
            }
            List qualcomList = getQualcommImeis(context, 0);
            if ((qualcomList != null) && (qualcomList.size() > 0)) {
                temImeiList.addAll(qualcomList);
            }
            List gemini = getGeminiIds(context, 0);
            if ((gemini != null) && (gemini.size() > 0)) {
                temImeiList.addAll(gemini);
            }
            List defalultList = getDefaultSimIds(context, 0);
            if ((defalultList != null) && (defalultList.size() > 0)) {
                temImeiList.addAll(defalultList);
            }
            //android双卡
            List dualSimList = getDualSimIds(context, 0);
            if ((null != dualSimList) && (dualSimList.size() > 0)) {
                temImeiList.addAll(dualSimList);
            }
            if ((temImeiList != null)
                && (temImeiList.size() > 0)) {
                for (Object aTemImeiList : temImeiList) {
                    String imei = (String) aTemImeiList;
                    map.put(imei, "");
                }
            }
            List dualSims = new ArrayList();
            // With two or more distinct IDs, 15-character ones are preferred: {"356938035643809",
            // "35693803564380"} returns just the 15-digit entry. A lone 14-digit ID skips this
            // branch and is returned as is.
            if (map.size() > 1) {
                for (Object o : map.keySet()) {
                    String key = (String) o;
                    int length = key.length();
                    if (length == 15) {
                        dualSims.add(key);
                    } else {
                        imeiList1.add(key);
                    }
                }
            } else {
                for (Object o : map.keySet()) {
                    imeiList1.add((String) o);
                }
            }
            if (dualSims.size() > 0) {
                imeiList = dualSims;
            } else if (imeiList1.size() > 0) {
                imeiList = imeiList1;
            }
        }
        return imeiList;
    }

    /**
     * Type 0 reads getDeviceId and type 1 reads getSubscriberId for slots 0 and 1; any other type
     * leaves both strings empty, so they fail validation and an empty list is returned. Returns
     * null if the class or service is absent or either call returns null, because trim then throws
     * and the catch leaves the list null.
     */
    public static List getQualcommImeis(Context context, int type) {
        List imeiList = null;
        try {
            Class msimTelephonyManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
            Object msimManager = context.getSystemService("phone_msim");
            if (msimManager == null) return null;
            String imei1 = "";
            String imei2 = "";
            if (type == 0) {
                Method methodgetDeviceId = msimTelephonyManagerClass.getMethod("getDeviceId", int.class);
                imei1 = ((String) methodgetDeviceId.invoke(msimManager, 0)).trim();
                imei2 = ((String) methodgetDeviceId.invoke(msimManager, 1)).trim();
            } else if (type == 1) {
                Method methodgetDeviceId = msimTelephonyManagerClass.getMethod("getSubscriberId", int.class);
                imei1 = ((String) methodgetDeviceId.invoke(msimManager, 0)).trim();
                imei2 = ((String) methodgetDeviceId.invoke(msimManager, 1)).trim();
            }
            imeiList = new ArrayList();
            // Subscriber IDs are also held to the IMEI rule here, so a non-digit one is dropped.
            if (isValidImei(imei1)) {
                imeiList.add(imei1);
            }
            if (isValidImei(imei2)) {
                imeiList.add(imei2);
            }
        } catch (Exception e) {
            Logger.error("get imei list fail on Qualcomm Double Simcard!");
        }
        return imeiList;
    }

    private static TelephonyManager getTelephonyManager(Context context, String serviceName) {
        TelephonyManager telephonyManager = null;
        if (context != null) {
            Object serviceObj = context.getSystemService(serviceName);
            if (serviceObj instanceof TelephonyManager) {
                telephonyManager = (TelephonyManager) serviceObj;
            }
        }
        return telephonyManager;
    }

    /**
     * An empty string counts as all digits.
     */
    private static Boolean isDigitsOnly(String imei) {
        Boolean isValid = true;
        for (int i = 0; i < imei.length(); i++) {
            char tmp = imei.charAt(i);
            if ((tmp < '0') || (tmp > '9')) {
                isValid = false;
                break;
            }
        }
        return isValid;
    }

    /**
     * Unlike getImeis, failures in the service loop are swallowed without logging, and no
     * 15-character preference is applied. Once the gate passes, a list (possibly empty) is always
     * returned.
     */
    public static List getImsis(Context context) {
        if ((!(context instanceof Activity)) || (ActivityChecker.canQuery((Activity) context))) {
            Map map = new HashMap();
            List imsisList = new ArrayList();
            List tempImsis = new ArrayList();
            try {
                for (String phoneServiceName : phoneServiceNames) {
                    TelephonyManager telephonyManager = getTelephonyManager(context, phoneServiceName);
                    if (null != telephonyManager) {
                        String str = telephonyManager.getSubscriberId();
                        // Subscriber IDs from the service loop need no digits-only check, unlike
                        // those from the reflection probes.
                        if ((null != str) && isValidSubscriberId(str.trim())) {
                            tempImsis.add(str);
                        }
                    }
                }

            } catch (Exception e) {
            }
            List qualcomList = getQualcommImeis(context, 1);
            if ((qualcomList != null) && (qualcomList.size() > 0)) {
                tempImsis.addAll(qualcomList);
            }
            List gemini = getGeminiIds(context, 1);
            if ((gemini != null) && (gemini.size() > 0)) {
                tempImsis.addAll(gemini);
            }
            List defalultList = getDefaultSimIds(context, 1);
            if ((defalultList != null) && (defalultList.size() > 0)) {
                tempImsis.addAll(defalultList);
            }
            //android 双卡手机
            List dualSimList = getDualSimIds(context, 1);
            if ((null != dualSimList) && (dualSimList.size() > 0)) {
                tempImsis.addAll(dualSimList);
            }
            // The probe results were validated by isValidImei, but the service-loop entries are
            // untrimmed, so they are checked again on their trimmed form before de-duplication.
            for (Object tempImsi : tempImsis) {
                String imsi = (String) tempImsi;
                if ((null != imsi) && isValidSubscriberId(imsi.trim())) {
                    map.put(imsi, "");
                }
            }
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                imsisList.add((String) it.next());
            }

            return imsisList;
        }
        return null;
    }

    //MTK双卡手机
    private static List getGeminiIds(Context context, int type) {
        // Returns null when no TelephonyManager exists, the internal Phone class is missing, or
        // the named method is absent. The latter includes a type other than 0 or 1, because the
        // empty method name fails getDeclaredMethod.
        List imeiList = null;
        try {
            TelephonyManager manager1 = getPhoneManager(context);
            if (manager1 == null) return null;
            // Slot indexes default to 0 and 1 and are replaced by the GEMINI_SIM_1/GEMINI_SIM_2
            // constants when the platform exposes them.
            Integer oSim1 = 0, oSim2 = 1;
            Class phoneClass = Class.forName("com.android.internal.telephony.Phone");
            try {
                Field f_GEMINI_SIM_1 = phoneClass.getField("GEMINI_SIM_1");
                f_GEMINI_SIM_1.setAccessible(true);
                oSim1 = (Integer) f_GEMINI_SIM_1.get(null);

                Field f_GEMINI_SIM_2 = phoneClass.getField("GEMINI_SIM_2");
                f_GEMINI_SIM_2.setAccessible(true);
                oSim2 = (Integer) f_GEMINI_SIM_2.get(null);
            } catch (Exception e) {
                oSim1 = 0;
                oSim2 = 1;
            }

            String imei1 = "";
            String imei2 = "";
            String methodName = "";
            if (type == 0) {
                methodName = "getDeviceIdGemini";
            } else if (type == 1) {
                methodName = "getSubscriberIdGemini";
            }
            Method methodgetDeviceId = TelephonyManager.class.getDeclaredMethod(methodName, int.class);
            imei1 = ((String) methodgetDeviceId.invoke(manager1, oSim1)).trim();
            imei2 = ((String) methodgetDeviceId.invoke(manager1, oSim2)).trim();

            imeiList = new ArrayList();
            if (isValidImei(imei1)) {
                imeiList.add(imei1);
            }
            if (isValidImei(imei2)) {
                imeiList.add(imei2);
            }
        } catch (Exception e) {
            Logger.error("get imei list fail on mtk!");
        }
        return imeiList;
    }

    /**
     * Accepts 11 to 19 characters that are all digits and not one repeated character. A null
     * argument throws, so callers check for null first or run inside a catch.
     */
    private static Boolean isValidImei(String imei) {
        return (imei.length() > 10)
            && (imei.length() < 20)
            && (!isAllSameChar(imei.trim())) && isDigitsOnly(imei);
    }

    /**
     * Returns an empty string when no TelephonyManager is available.
     */
    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = getPhoneManager(context);
        if (telephonyManager == null) {
            return "";
        } else {
            return telephonyManager.getSimOperator();
        }
    }

    /**
     * 获取 android 双卡手机的 imei 或 imsi 号
     */
    private static List getDefaultSimIds(Context context, int type) {
        // getDefault(int) is invoked reflectively to obtain a separate TelephonyManager per slot.
        // If either returned manager or ID is null, the resulting exception leaves the list null.
        List imeiList = null;
        try {
            TelephonyManager manager1 = getPhoneManager(context);
            if (manager1 == null) return null;
            Integer oSim1 = 0, oSim2 = 1;
            Class phoneClass = Class.forName("com.android.internal.telephony.Phone");
            try {
                Field f_GEMINI_SIM_1 = phoneClass.getField("GEMINI_SIM_1");
                f_GEMINI_SIM_1.setAccessible(true);
                oSim1 = (Integer) f_GEMINI_SIM_1.get(null);

                Field f_GEMINI_SIM_2 = phoneClass.getField("GEMINI_SIM_2");
                f_GEMINI_SIM_2.setAccessible(true);
                oSim2 = (Integer) f_GEMINI_SIM_2.get(null);
            } catch (Exception ee) {
                oSim1 = 0;
                oSim2 = 1;
            }
            String imei1 = "";
            String imei2 = "";
            Method methodgetDefault = TelephonyManager.class.getMethod("getDefault", int.class);
            TelephonyManager telephonyManager1 =
                (TelephonyManager) methodgetDefault.invoke(manager1, oSim1);
            TelephonyManager telephonyManager2 =
                (TelephonyManager) methodgetDefault.invoke(manager1, oSim2);

            if (type == 0) {
                imei1 = telephonyManager1.getDeviceId().trim();
                imei2 = telephonyManager2.getDeviceId().trim();
            } else if (type == 1) {
                imei1 = telephonyManager1.getSubscriberId().trim();
                imei2 = telephonyManager2.getSubscriberId().trim();
            }
            imeiList = new ArrayList();
            if (isValidImei(imei1)) {
                imeiList.add(imei1);
            }
            if (isValidImei(imei2)) {
                imeiList.add(imei2);
            }
        } catch (Exception e) {
            Logger.error("get imei list fail on mtk!");
        }
        return imeiList;
    }

    /**
     * Same length and repeated-character rules as isValidImei but without the digits-only rule;
     * null is rejected rather than throwing.
     */
    private static Boolean isValidSubscriberId(String subscriberId) {
        if (subscriberId == null) {
            return false;
        } else {
            return (subscriberId.length() > 10)
                && (subscriberId.length() < 20)
                && (!isAllSameChar(subscriberId.trim()));
        }
    }

    /**
     * Returns an empty string when no TelephonyManager is available.
     */
    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = getPhoneManager(context);
        if (telephonyManager == null) {
            return "";
        } else {
            return telephonyManager.getNetworkOperatorName();
        }
    }

    /**
     * 获取 android 双卡手机的 imei 或 imsi 号
     */
    private static List getDualSimIds(Context context, int type) {
        // Slot indexes come from PhoneConstants SIM_ID_1/SIM_ID_2 when present, else 0 and 1. A
        // type other than 0 or 1 leaves both IDs empty and yields an empty list.
        List list = null;
        try {
            TelephonyManager manager1 = getPhoneManager(context);
            if (manager1 == null) return null;

            Integer oSim1 = 0;
            Integer oSim2 = 1;
            Class<?> phoneConstantsClass = Class.forName("com.android.internal.telephony.PhoneConstants");
            try {
                Field f_SIM_ID_1 = phoneConstantsClass.getField("SIM_ID_1");
                f_SIM_ID_1.setAccessible(true);
                oSim1 = (Integer) f_SIM_ID_1.get(null);

                Field f_SIM_ID_2 = phoneConstantsClass.getField("SIM_ID_2");
                f_SIM_ID_2.setAccessible(true);
                oSim2 = (Integer) f_SIM_ID_2.get(null);
            } catch (Exception ignored) {
                oSim1 = 0;
                oSim2 = 1;
            }
            String imei1 = "";
            String imei2 = "";
            if (type == 0) {
                Method methodgetDeviceId = TelephonyManager.class.getDeclaredMethod("getDeviceId", int.class);
                imei1 = ((String) methodgetDeviceId.invoke(manager1, oSim1)).trim();
                imei2 = ((String) methodgetDeviceId.invoke(manager1, oSim2)).trim();
            } else if (type == 1) {
                Method methodgetDeviceId = TelephonyManager.class.getDeclaredMethod("getSubscriberId", int.class);
                imei1 = ((String) methodgetDeviceId.invoke(manager1, oSim1)).trim();
                imei2 = ((String) methodgetDeviceId.invoke(manager1, oSim2)).trim();
            }
            list = new ArrayList();
            if (isValidImei(imei1)) {
                list.add(imei1);
            }
            if (isValidImei(imei2)) {
                list.add(imei2);
            }
        } catch (Exception e) {
            Logger.error("get imei list fail on Android Double Simcard!");
        }
        return list;
    }

    /**
     * Returns null for a null context or when the phone service is not a TelephonyManager. Every
     * operator getter and reflection probe relies on this null to bail out early.
     */
    private static TelephonyManager getPhoneManager(Context context) {
        TelephonyManager telephonyManager;
        if (context == null) {
            return null;
        } else {
            Object seriveObj = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (seriveObj instanceof TelephonyManager) {
                telephonyManager = (TelephonyManager) seriveObj;
            } else {
                return null;
            }
        }
        return telephonyManager;
    }
}
