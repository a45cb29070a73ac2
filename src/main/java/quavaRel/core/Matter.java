/*
 * Mutable holder for a matter's file, application and branch ids plus its UFN, filled through
 * setters with no checks, as Application does before handing it to InvestigationClass.
 */
package quavaRel.core;

public class Matter {
	private int fileID;
	private int appID;
	private int branchID;
	private String UFN;
	
	public int getFileID() {
		return fileID;
	}
	
	public void setFileID(int fileID) {
		this.fileID = fileID;
	}
	
	public int getAppID() {
		return appID;
	}
	
	public void setAppID(int appID) {
		this.appID = appID;
	}
	
	public int getBranchID() {
		return branchID;
	}
	
	public void setBranchID(int branchID) {
		this.branchID = branchID;
	}
	
	public String getUFN() {
		return UFN;
	}
	
	public void setUFN(String uFN) {
		UFN = uFN;
	}
}
