/*
 * App-level service base that adds nothing to the core BaseService it extends.
 */
package com.ixdedex.mobiletalk.base;

public abstract class BaseService extends com.ixdedex.core.base.BaseService {
}
