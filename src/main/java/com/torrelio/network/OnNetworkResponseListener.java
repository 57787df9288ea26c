package com.torrelio.network;

/**
 *
 * HttpRequestTask 를 사용하여 Async 로 HTTP 전송함.
 * Listener 에서는 onNetworkSuccess() 나 onNetworkFail() 호출을 받을 수 있는데
 * 이 때에 파라미터로 주어진 Object 는 RequestTask 에서 정의한 적이 있는 HTTP Response
 * VO Class 이면 모두 넘어옴.
 *
 *
 */

public interface OnNetworkResponseListener {
    /**
     *
     * 네트워크 전송 성공
     *
     * @param obj responsed object
     */
    void onNetworkSuccess(Object obj);

    /**
     *
     * 네트워크 실패
     *
     * @param obj error object
     * @param errorCode error code
     */
    void onNetworkFail(Object obj, int errorCode);
}
