package top.talvenia.tourist.model.api.response;

/**
 * 修改密码应答
 *
 */
public class ChangePwdResponse extends BaseResponse {
}
