/*
 * Reply wrapper whose whole payload is one string. Callers must decode and decrypt that string
 * themselves before it becomes order data; nothing here reads or changes the text.
 */
package top.talvenia.tourist.model.api.response;

/**
 * AES方式的订单应答，data为Base64后的密文
 */
public class OrdersResponseAes extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "OrdersResponseAes{" +
                "data='" + data + '\'' +
                '}';
    }
}
