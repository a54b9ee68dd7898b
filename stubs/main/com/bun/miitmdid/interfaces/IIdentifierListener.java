// Stand-in for the vendor OAID service SDK's listener (MSA "miit_mdid" library, newer package).
package com.bun.miitmdid.interfaces;

/**
 * OAID 结果回调（替身）
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
