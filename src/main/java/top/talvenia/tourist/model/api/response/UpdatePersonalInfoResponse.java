package top.talvenia.tourist.model.api.response;

/**
 * Result of updating personal info, with no payload of its own; toString only delegates to
 * BaseResponse.
 */
public class UpdatePersonalInfoResponse extends BaseResponse {
    @Override
    public String toString() {
        return super.toString();
    }
}
