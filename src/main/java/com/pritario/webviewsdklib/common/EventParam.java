package com.pritario.webviewsdklib.common;

/**
 * An EventBus message of the web SDK: its type number and what goes with it. With two values, the
 * args are both of them, in order.
 */
public class EventParam {
    private final int type;
    private final Object args;

    public EventParam(int type, Object args) {
        this.type = type;
        this.args = args;
    }

    /**
     * Both values go into one Object[2], so getArgs returns that array and not either value on its
     * own.
     */
    public EventParam(int type, Object first, Object second) {
        this(type, new Object[]{first, second});
    }

    public int getType() {
        return type;
    }

    public Object getArgs() {
        return args;
    }
}
