/*
 * One entry of the time line's year column: the label shown (a year or 出生), the year it stands
 * for and whether it is the selected one.
 */
package cn.obsabex.entity;

public class Year {
	private String name;
	private int year;
	private boolean select;

	public Year(String name, int year) {
		this.name = name;
		this.year = year;
	}

	public String getName() {
		return name;
	}

	public int getYear() {
		return year;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
