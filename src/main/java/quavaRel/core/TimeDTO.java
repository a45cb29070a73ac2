/*
 * Holds an hours-and-minutes clock time with an error code, and gives add, subtract and compare
 * operations that wrap around midnight and return new objects rather than changing this one.
 */
package quavaRel.core;

public final class TimeDTO {

	private int hrs;
	private int min;
	/**
	 * Left at 0 by both constructors and by add and subtract, so only setErrorCode changes it.
	 */
	private int errorCode;

	public TimeDTO(){}
	
	public TimeDTO(int hrs, int min) {
		super();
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

	/**
	 * Carries whole hours out of the minutes, then takes 24 off once past 23: 20:50 plus 5:20
	 * gives 70 minutes and 26 hours, which becomes 02:10.
	 */
	public TimeDTO add(TimeDTO m) {
		int mins = getMin() + m.getMin();
		int hrs = getHrs() + m.getHrs();
		int adHrs = (mins / 60);
		hrs = hrs + adHrs;
		hrs = (hrs > 23) ? (hrs - 24) : hrs;
		mins = (mins % 60);

		return new TimeDTO(hrs, mins);
	}

	/**
	 * Borrows an hour for each 60 minutes below zero, then adds 24 once: 01:10 minus 02:30 gives
	 * -20 minutes and -1 hour, then 40 and -2, then 22:40.
	 */
	public TimeDTO subtract(TimeDTO m) {
		int mins = getMin() - m.getMin();
		int hrs = getHrs() - m.getHrs();
		while(mins < 0){
			mins += 60;
			hrs--;
		}

		hrs = hrs < 0 ? (hrs + 24) : hrs;

		return new TimeDTO(hrs, mins);
	}

	/**
	 * Compares hours first and minutes only when hours match; every remaining case returns -1.
	 */
	public int compareTo(TimeDTO m) {
		//hrs:min
		if (getHrs() > m.getHrs()) {
			return 1;
		} else if(getHrs() == m.getHrs()){
			if (getMin() > m.getMin()) {
				return 1;
			}else if(getMin() == m.getMin()){
				return 0;
			}
		}
		return -1;

	}

	@Override
	public String toString() {
		return "TimeDTO [hrs=" + hrs + ", min=" + min + ", errorCode="
				+ errorCode + "]";
	}
}
