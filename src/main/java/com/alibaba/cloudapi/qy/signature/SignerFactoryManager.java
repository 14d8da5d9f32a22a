/*
 * init() performs one signer lookup in the SDK's own manager and ignores the result; its effect
 * comes from the class loading that lookup triggers.
 */
package com.alibaba.cloudapi.qy.signature;


/**
 * The gateway SDK's SignerFactoryManager with the init() the requester calls: the served
 * com.alibaba.cloudapi.sdk.signature.SignerFactoryManager registers its HmacSHA256/HmacSHA1
 * signers when the class loads, so init() loads it.
 */
public class SignerFactoryManager {

    public static void init() {
        com.alibaba.cloudapi.sdk.signature.SignerFactoryManager.findSignerFactory("HmacSHA256");
    }
}
