// Stand-in for the vendor OAID service SDK's id supplier (MSA "miit_mdid" library, older package com.bun.supplier).
package com.bun.supplier;

/**
 * OAID 结果（替身，旧版包名）
 */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
