/*
 * Holds the game-store and operator enums, and maps a SIM's MCC+MNC string to an operator.
 */
package com.talrator.common;

public class Consts {
    public enum GameStore {
        CMCC
    }

    /**
     * The SIM's operator, told by its MCC+MNC.
     */
    public enum Operator {
        CHINA_MOBILE, CHINA_UNICOM, CHINA_TELECOM, UNKNOWN;

        public static Operator fromSimOperator(String mccMnc) {
            // The null check must come first, because a switch on a null String throws
            // NullPointerException; any unlisted code gives UNKNOWN.
            if (mccMnc == null) return UNKNOWN;
            switch (mccMnc) {
                case "46000": case "46002": case "46004": case "46007": case "46008":
                    return CHINA_MOBILE;
                case "46001": case "46006": case "46009":
                    return CHINA_UNICOM;
                case "46003": case "46005": case "46011":
                    return CHINA_TELECOM;
                default:
                    return UNKNOWN;
            }
        }
    }
}
