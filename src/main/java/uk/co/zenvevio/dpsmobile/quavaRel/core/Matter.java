/*
 * Holds a matter's file, app and branch IDs and its UFN. CaseClass takes the branch ID from it
 * and, when the file ID is nonzero, parses the first six UFN characters as a ddMMyy date.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.core;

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
