// Stand-in for the MSA OAID SDK's identifier listener (com.bun.miitmdid), which no registry serves.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onResult(boolean supported, IdSupplier supplier);
}
