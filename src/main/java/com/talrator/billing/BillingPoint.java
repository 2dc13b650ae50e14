/*
 * Holds one billing point's settings: a name, per-carrier and Baidu billing IDs, price, amount and
 * discount as strings, an enabled flag and a billing tag. BillingWrapperCMCCYSDK looks points up
 * by billing index and strips the price down to a number. It sends only the China Mobile ID to
 * either payment SDK, and picks the China Mobile path when the tag is "CMCC". Four latch methods
 * let a caller report a given lookup error just once per point.
 */
package com.talrator.billing;

/**
 * This class represents the info for Billing Point in Adapter Controller.
 * For each Billing Point, there are discriminated Billing IDs for 3 China Carriers.
 * Generally there is only one unique ID for CM: Billing Point, though.
 */
public class BillingPoint {

	private String name;
	private String ChinaMobileBillingId;
	private String ChinaUnicomBillingId;
	private String ChinaTelecomBillingId;
	private String BaiduBillingId;
	/**
	 * Kept as text; the wrapper keeps only its digits and dots before parsing, so a value such as
	 * "6.00元" is accepted.
	 */
	private String price;
	private String amount;
	private String amount_string;
	private String normal_discount;
	private boolean enabled;
	/**
	 * The wrapper compares this with "CMCC" exactly; null or any other value sends the purchase
	 * through YSDK.
	 */
	private String billing;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getChinaMobileBillingId() {
		return ChinaMobileBillingId;
	}
	public void setChinaMobileBillingId(String chinaMobileBillingId) {
		ChinaMobileBillingId = chinaMobileBillingId;
	}
	public String getChinaUnicomBillingId() {
		return ChinaUnicomBillingId;
	}
	public void setChinaUnicomBillingId(String chinaUnicomBillingId) {
		ChinaUnicomBillingId = chinaUnicomBillingId;
	}
	public String getChinaTelecomBillingId() {
		return ChinaTelecomBillingId;
	}
	public void setChinaTelecomBillingId(String chinaTelecomBillingId) {
		ChinaTelecomBillingId = chinaTelecomBillingId;
	}
	public String getBaiduBillingId() {
		return BaiduBillingId;
	}
	public void setBaiduBillingId(String baiduBillingId) {
		BaiduBillingId = baiduBillingId;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getAmount_string() {
		return amount_string;
	}
	public void setAmount_string(String amount_string) {
		this.amount_string = amount_string;
	}
	public String getNormal_discount() {
		return normal_discount;
	}
	public void setNormal_discount(String normal_discount) {
		this.normal_discount = normal_discount;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getBilling() {
		return billing;
	}
	public void setBilling(String billing) {
		this.billing = billing;
	}
	
	@Override
	public String toString() {
		// Leaves out name, BaiduBillingId and billing, so those fields never appear in the
		// wrapper's log lines.
		return "BillingPoint [Enabled=" + enabled +", ChinaMobileBillingId="
				+ ChinaMobileBillingId + ", ChinaUnicomBillingId="
				+ ChinaUnicomBillingId + ", ChinaTelecomBillingId="
				+ ChinaTelecomBillingId + ", price=" + price + ", amount="
				+ amount + ", amount_string=" + amount_string
				+ ", normal_discount=" + normal_discount + "]";
	}
	
	private boolean getPriceForBillingIndexErrorShown;
	/**
	 * One-shot latch: the first call sets the flag and returns false, and every later call on the
	 * same instance returns true, so a caller can show this error once per point.
	 */
	public boolean isGetPriceForBillingIndexErrorShown(){
		if(!getPriceForBillingIndexErrorShown){
			getPriceForBillingIndexErrorShown = true;
			return false;
		}else{
			return true;
		}
	}
	
	private boolean isBillingIndexEnabledErrorShown;
	/**
	 * Same one-shot latch as above, with its own flag, so each error kind is reported
	 * independently.
	 */
	public boolean isIsBillingIndexEnabledErrorShown(){
		if(!isBillingIndexEnabledErrorShown){
			isBillingIndexEnabledErrorShown = true;
			return false;
		}else{
			return true;
		}
	}
	
	private boolean getAmountForBillingIndexErrorShown;
	/**
	 * One-shot latch for the amount lookup error, independent of the other flags.
	 */
	public boolean isGetAmountForBillingIndexErrorShown(){
		if(!getAmountForBillingIndexErrorShown){
			getAmountForBillingIndexErrorShown = true;
			return false;
		}else{
			return true;
		}
	}
	
	private boolean getAmountStringForBillingIndexErrorShown;
	/**
	 * One-shot latch for the amount-string lookup error; the state lives only in this object, so a
	 * new BillingPoint starts unlatched.
	 */
	public boolean isGetAmountStringForBillingIndexErrorShown(){
		if(!getAmountStringForBillingIndexErrorShown){
			getAmountStringForBillingIndexErrorShown = true;
			return false;
		}else{
			return true;
		}
	}
}
