/*
 * Holds a server reply with an int status xsta, a message and a DomainData. DomainData carries one
 * DomainInfo with four domain strings, plus a separate spare_sdkdomain_api string. All three
 * classes are Serializable holders with public fields, getters and setters, and none fills or
 * checks itself, so any field left unset stays null.
 */
package app.data;

import java.io.Serializable;

public class DomainResponse implements Serializable {

    public static class DomainData implements Serializable {

        /**
         * The four fields are independent strings; nothing here checks their format or that they
         * differ.
         */
        public static class DomainInfo implements Serializable {

            public String m_domain;

            public String pay_domain;

            public String payapi_domain;

            public String u_domain;

            public String getM_domain() {
                return m_domain;
            }

            public String getPay_domain() {
                return pay_domain;
            }

            public String getPayapi_domain() {
                return payapi_domain;
            }

            public String getU_domain() {
                return u_domain;
            }

            public void setM_domain(String domain) {
                this.m_domain = domain;
            }

            public void setPay_domain(String domain) {
                this.pay_domain = domain;
            }

            public void setPayapi_domain(String domain) {
                this.payapi_domain = domain;
            }

            public void setU_domain(String domain) {
                this.u_domain = domain;
            }
        }

        /**
         * Null until set, so callers reading a domain through it must check it first.
         */
        public DomainInfo api_domain_info;

        /**
         * Sits beside api_domain_info rather than inside it, so it can be set even when that
         * object is null.
         */
        public String spare_sdkdomain_api;

        public DomainInfo getApi_domain_info() {
            return api_domain_info;
        }

        public String getSpare_sdkdomain_api() {
            return spare_sdkdomain_api;
        }

        public void setApi_domain_info(DomainInfo info) {
            this.api_domain_info = info;
        }

        public void setSpare_sdkdomain_api(String api) {
            this.spare_sdkdomain_api = api;
        }
    }

    public DomainData data;

    public String message;

    public int xsta;

    public DomainData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getXsta() {
        return xsta;
    }

    public void setData(DomainData data) {
        this.data = data;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setXsta(int xsta) {
        this.xsta = xsta;
    }
}
