/*
 * Holds msg with msgFrom, zlCh and zlUsr strings; only msg starts null.
 */
package com.seldelor.smarttransceiversetting;

public class DataRequest {
    public String msg;
    public String msgFrom = "";
    public String zlCh = "";
    public String zlUsr = "";       //사용자 계정
}
