// Stand-in for the vendor OAID service SDK's id supplier (MSA "miit_mdid" library, newer package).
package com.bun.miitmdid.interfaces;

/**
 * OAID 结果（替身）
 */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
