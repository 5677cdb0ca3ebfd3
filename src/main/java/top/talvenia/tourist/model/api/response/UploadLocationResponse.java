/*
 * Declares no members, so it carries only what BaseResponse holds.
 */
package top.talvenia.tourist.model.api.response;

public class UploadLocationResponse extends BaseResponse {
}
