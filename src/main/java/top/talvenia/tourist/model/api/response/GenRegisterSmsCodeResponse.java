package top.talvenia.tourist.model.api.response;

/**
 * 生成注册的验证码应答
 *
 */
public class GenRegisterSmsCodeResponse extends BaseResponse {
}
