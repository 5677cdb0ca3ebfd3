package top.talvenia.tourist.model.pay;

import java.util.Objects;

/**
 * Ping++服务端预订订单返回的数据类型
 */

public class PingxxResponseData {
    /**
     * Declared as java.util.Objects, so it can only ever hold null.
     */
    private Objects charge;

    public Objects getObj() {
        return charge;
    }

    public void setObj(Objects obj) {
        this.charge = obj;
    }

}
