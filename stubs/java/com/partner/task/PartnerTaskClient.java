// Stand-in for the partner task SDK's PartnerTaskClient. The partner's server is not reachable
// here, so every task request answers as failed: code 500 and no url.
package com.partner.task;

public class PartnerTaskClient {

    public String requestTask(Integer partnerId, Integer userId, Integer taskId, String sign, String time,
            String notifyUrl) {
        return "{\"code\":\"500\",\"url\":\"\"}";
    }
}
