/*
 * Holds the charge object from the payment server's order response, typed only as Object.
 */
package top.talvenia.tourist.model.pay;

/**
 * Ping++服务端预订订单返回的数据类型
 */

public class PingxxResponseData {
    private Object charge;

    public Object getObj() {
        return charge;
    }

    public void setObj(Object obj) {
        this.charge = obj;
    }

}
