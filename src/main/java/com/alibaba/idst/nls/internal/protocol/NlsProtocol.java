package com.alibaba.idst.nls.internal.protocol;

/**
 * The protocol a connector speaks; BaseConnector only keeps it.
 */
public class NlsProtocol {
}
