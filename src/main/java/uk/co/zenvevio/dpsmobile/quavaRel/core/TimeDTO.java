/*
 * Clock time in hours and minutes, plus an error code. add and subtract build new objects wrapped
 * to a 24-hour day, and compareTo orders by hours, then minutes.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.core;

public final class TimeDTO { 
	
	private int hrs;
	private int min;
	private int errorCode;
	
	public TimeDTO() {}
	
	public TimeDTO(int hrs, int min)
	{
		this.hrs = hrs;
		this.min = min;
	}

	public int getHrs() {
		return hrs;
	}

	public void setHrs(int hrs) {
		this.hrs = hrs;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public TimeDTO add(TimeDTO t) {
		
		int min,hrs;
		min = this.getMin() + t.getMin();
		// The minute carry goes into the hours: 23:50 + 00:20 gives 70 minutes, so 24 h 10 min,
		// which wraps to 00:10.
		hrs = this.getHrs() + t.getHrs() + (min/60);
		min = min%60;
		if(hrs > 23) {
			hrs = hrs - 24;
		}
		
		
		return new TimeDTO(hrs,min);
	}
	
	public TimeDTO subtract(TimeDTO t) {
			
		int min,hrs;
		
		min = this.getMin() - t.getMin();
		hrs = this.getHrs() - t.getHrs();
		
		// Borrows an hour for each 60 minutes, then wraps below midnight: 01:10 - 02:30 gives -1 h
		// -20 min, then -2 h 40 min, then 22:40.
		while(min < 0) {
			min = min + 60;
			hrs = hrs-1;
		}
		
		if(hrs < 0) { 
			hrs = hrs + 24; 
		}
		
		return new TimeDTO(hrs,min);
	}
	

	/**
	 * Returns 1, 0 or -1; errorCode plays no part in the comparison.
	 */
	public int compareTo(TimeDTO o) {
		
		if(this.getHrs() > o.getHrs()) {
			return 1;  
		}
		else if(this.getHrs() == o.getHrs())
		{
			if(this.getMin() > o.getMin()) {
				return 1;
			}
			else if(this.getMin() == o.getMin())
			{
				return 0;
			}
		}
		
		return -1;
	} 
	
	@Override
	public String toString() {
		return "TimeDTO [hrs=" + hrs + ", min=" + min + ", errorCode=" + errorCode + "]";
	}

}
