// Stands in for the MSA miit_mdid OAID SDK's id supplier.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
