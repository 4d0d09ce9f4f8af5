/*
 * Holds four independent boolean flags that start false and change only through their setters. The
 * class has no logic beyond getters and setters.
 */
package zalveto.utility.export;

public class CommonDRGExport {

	private boolean logo;
	private boolean companyAddress;
	private boolean generatedAt;
	private boolean filterBy;
	public boolean isLogo() {
		return logo;
	}
	public void setLogo(boolean logo) {
		this.logo = logo;
	}
	public boolean isCompanyAddress() {
		return companyAddress;
	}
	public void setCompanyAddress(boolean companyAddress) {
		this.companyAddress = companyAddress;
	}
	public boolean isGeneratedAt() {
		return generatedAt;
	}
	public void setGeneratedAt(boolean generatedAt) {
		this.generatedAt = generatedAt;
	}
	public boolean isFilterBy() {
		return filterBy;
	}
	public void setFilterBy(boolean filterBy) {
		this.filterBy = filterBy;
	}
	
	
	
}
