// Stands in for cn.trinea.android.common.entity.HttpResponse: the body of one answered GET.
package cn.trinea.android.common.entity;

public class HttpResponse {
    private final String responseBody;

    public HttpResponse(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
