/*
 * Extends the push SDK's PushService as is, adding no fields or behaviour of its own.
 */
package cn.melbelia.service;

import com.igexin.sdk.PushService;

public class MyPushService extends PushService {

}
