/*
 * Lets string-only callers reach Java code by naming a class and a member as text. Most methods
 * return a JSON string {isSuccess, res}, with failures described in res instead of thrown. Execute
 * finds a public method by name, turns the separated argument text into its parameter types
 * through Convert and invokes it without a receiver. ReadStaticField reads a field the same way.
 * Execute2 routes a fixed set of names straight to ToolActivity, and G lists a class's public
 * method names.
 */
package com.pridevio.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ReflectionHelper {

    /**
     * Looks up a declared field of any visibility and returns its value as JSON {isSuccess, res},
     * where res is "" when the value is null.
     * f.get(null) only works for static fields; on an instance field or an inaccessible one, the
     * exception is caught and returned as res with isSuccess false.
     */
    public static String ReadStaticField(String className, String fieldName, String args) throws JSONException {
        JSONObject obj = new JSONObject();
        // Collects every declared field name seen, each followed by ";", so a miss can report what
        // the class has, e.g. "a;b;".
        StringBuilder fieldNames = new StringBuilder();

        try {

            Class<?> c = Class.forName(className);
            // getDeclaredFields returns fields of any visibility, but only those declared on this
            // class and not inherited ones.
            Field[] fs = c.getDeclaredFields();

            for (Field f : fs) {
                fieldNames.append(f.getName());
                fieldNames.append(";");

                if (f.getName().equals(fieldName)) {
                    Object tmpV = f.get(null);

                    obj.put("isSuccess", true);
                    obj.put("res", tmpV == null ? "" : tmpV.toString());
                    return obj.toString();
                }
            }
        } catch (Exception e) {
            // A ClassNotFoundException from forName also ends up here, with its text returned as
            // res.
            obj.put("isSuccess", false);
            obj.put("res", e.toString());
            return obj.toString();
        }

        // Reached only when the class loads but no declared field has exactly this name; the match
        // is case-sensitive.
        obj.put("isSuccess", false);
        obj.put("res", "not found field.field name:" + fieldName + " we have:" + fieldNames.toString());
        return obj.toString();
    }

    /**
     * Matches by name only, so with overloads the first method getMethods returns wins. invoke
     * with a null receiver needs a static method. A null result gives res "", and any exception is
     * logged and returned as res with isSuccess false.
     */
    public static String Execute(String className, String funcName, String args) throws JSONException {
        JSONObject obj = new JSONObject();
        StringBuilder methodNames = new StringBuilder();

        try {
            Class<?> c = Class.forName(className);
            // getMethods includes inherited public methods such as Object's, so they also appear
            // in the not-found list.
            Method[] ms = c.getMethods();

            for (Method m : ms) {
                methodNames.append(m.getName());

                if (m.getName().equals(funcName)) {
                    Object[] objs = null;
                    // With empty args objs stays null, which invoke treats as no arguments.
                    if (args.length() > 0) {
                        // arguments are separated by the literal "*#7370#"
                        String[] arr = args.split("\\*#7370#");
                        Class<?>[] paramTypes = m.getParameterTypes();
                        objs = new Object[paramTypes.length];
                        // One piece per parameter: "5*#7370#abc" against (int, String) gives 5 and
                        // "abc". Fewer pieces than parameters throws
                        // ArrayIndexOutOfBoundsException, which the catch reports, and extra
                        // pieces are ignored.
                        for (int i = 0; i < paramTypes.length; i++) {
                            objs[i] = Convert(paramTypes[i], arr[i]);
                        }
                    }
                    Object invokeRes = m.invoke(null, objs);
                    obj.put("isSuccess", true);
                    obj.put("res", "");

                    if (invokeRes != null) {
                        obj.put("res", invokeRes.toString());
                    }

                    return obj.toString();
                } else {
                    // ";" follows only names that did not match, so the not-found list reads like
                    // "foo;bar;".
                    methodNames.append(";");
                }
            }
        } catch (Exception e) {
            ToolActivity.Logger(e.toString());
            obj.put("isSuccess", false);
            obj.put("res", e.toString());
            return obj.toString();
        }

        obj.put("isSuccess", false);
        obj.put("res", "not found method.method name:" + funcName + " we have:" + methodNames.toString());
        return obj.toString();
    }

    /**
     * Dispatches on funcName with a plain switch and no reflection. Unknown names do nothing and
     * return "".
     */
    public static String Execute2(String className, String funcName, String args) {
        ToolActivity.Logger("调用Execute2  funcName:" + funcName + "   args:" + args);
        String res = "";
        switch (funcName) {
            case "CopyTextToClipboard":
                ToolActivity.CopyTextToClipboard(args);
                break;
            case "AddQQQun":
                ToolActivity.AddQQQun(args);
                break;
            case "isQQClientAvailableForLua":
                // Only this case sets res; the other branches return "".
                res = ToolActivity.isQQClientAvailableForLua();
                break;
            case "AddQQFriend":
                ToolActivity.AddQQFriend(args);
                break;
            default:
                break;
        }
        ToolActivity.Logger("Execute2返回，funcName:" + funcName + "  返回值:" + res);
        return res;
    }

    /**
     * Parses s according to the parameter's class name: int, long, float and double, boxed or
     * primitive, are parsed, so (int, "42") gives Integer 42. Any other type, e.g. String, gets s
     * unchanged. Text that does not parse throws NumberFormatException, which Execute catches.
     */
    static Object Convert(Class<?> type, String s) {
        Object o = s;
        String typeName = type.getName();
        if (typeName == int.class.getName() || typeName == Integer.class.getName()) {
            o = Integer.parseInt(s);
        } else if (typeName == long.class.getName() || typeName == Long.class.getName()) {
            o = Long.parseLong(s);
        } else if (typeName == float.class.getName() || typeName == Float.class.getName()) {
            o = Float.parseFloat(s);
        } else if (typeName == double.class.getName() || typeName == Double.class.getName()) {
            o = Double.parseDouble(s);
        }

        return o;
    }

    /**
     * Returns public method names, inherited ones included, each followed by ",", e.g. "a,b,".
     * Unlike the other methods it throws ClassNotFoundException instead of returning JSON.
     */
    public static String G(String className) throws ClassNotFoundException {
        Class<?> c = Class.forName(className);
        String s = "";
        Method[] ms = c.getMethods();

        for (Method m : ms) {
            s += m.getName();
            s += ",";
        }

        return s;
    }
}
