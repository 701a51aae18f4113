// Stand-in for the MSA OAID SDK (miitmdid): the empty id supplier: not supported, no OAID.
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isLimited() {
        return false;
    }

    @Override
    public String getOAID() {
        return null;
    }

    @Override
    public boolean isSupportRequestOAIDPermission() {
        return false;
    }
}
