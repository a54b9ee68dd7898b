// Stand-in for the vendor OAID service SDK's listener (MSA "miit_mdid" library, older package com.bun.supplier).
package com.bun.supplier;

/**
 * OAID 结果回调（替身，旧版包名）
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
