package com.orange.probe.measure;

/** The verdict of a measure, with its message; published under the name "Verdict". */
public class Verdict extends MeasureValue {

	private final String message;

	public Verdict(VerdictValue value, String message) {
		super("Verdict", value);
		this.message = message;
	}

	public String toString() {
		return super.toString() + " (" + message + ")";
	}
}
