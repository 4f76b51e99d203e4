/*
 * Holds one red-packet record as plain String fields, each with its own getter and setter and no
 * checks, so any field not set stays null. It implements Serializable, so instances can be written
 * out and read back whole.
 */
package com.weltemex.cuizuanfang.model;

import java.io.Serializable;

public class HongbaoModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps data written earlier readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 8834207041012888995L;
    private String id;
    private String regbagdesc;
    private String redbagtype;
    private String totalprice;
    private String validtimes;
    private String validendtimes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegbagdesc() {
        return regbagdesc;
    }

    public void setRegbagdesc(String regbagdesc) {
        this.regbagdesc = regbagdesc;
    }

    public String getRedbagtype() {
        return redbagtype;
    }

    public void setRedbagtype(String redbagtype) {
        this.redbagtype = redbagtype;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getValidtimes() {
        return validtimes;
    }

    public void setValidtimes(String validtimes) {
        this.validtimes = validtimes;
    }

    public String getValidendtimes() {
        return validendtimes;
    }

    public void setValidendtimes(String validendtimes) {
        this.validendtimes = validendtimes;
    }
}
