package com.orange.probe.util;

/**
 * Un point d'acces Wi-Fi mesure : son SSID, son canal et son signal mesure en dB, et le signal
 * qu'il apporte sur un canal choisi (calcCorrectedSignal).
 */
public class SsidChPow {

	/**
	 * Nombre de points d'acces sur le canal choisi, la borne testee comprise : remis a 1 avant
	 * les calcCorrectedSignal d'un canal, augmente de 1 par point d'acces sur ce canal.
	 */
	public static int nbCoCanal = 1;

	/**
	 * Part de la puissance recue sur un canal a 0, 1, 2, 3 et 4 canaux d'ecart (canaux de 22 MHz
	 * espaces de 5 MHz) ; a 5 canaux et plus, ils ne se recouvrent plus.
	 */
	private static final double[] RECOUVREMENT = { 1, 0.7272, 0.2714, 0.0375, 0.0054 };

	private String ssid;
	private int channel;
	private double measuredSignal;
	private double correctedSignal;

	public SsidChPow() {
	}

	public SsidChPow(String ssid, int channel, double measuredSignal) {
		this.ssid = ssid;
		this.channel = channel;
		this.measuredSignal = measuredSignal;
	}

	public String getSsid() {
		return ssid;
	}

	public int getChannel() {
		return channel;
	}

	public double getMeasuredSignal() {
		return measuredSignal;
	}

	public double getCorrectedSignal() {
		return correctedSignal;
	}

	/**
	 * Calcule le signal (dB) que ce point d'acces apporte sur chanSel : le signal mesure attenue
	 * selon l'ecart entre les canaux, aucun (-Infinity, soit 0 en lineaire) au-dela des canaux
	 * qui se recouvrent. Compte dans nbCoCanal un point d'acces sur chanSel.
	 */
	public void calcCorrectedSignal(int chanSel) {
		int ecart = Math.abs(channel - chanSel);
		if (ecart == 0)
			nbCoCanal++;
		correctedSignal = (ecart < RECOUVREMENT.length) ? measuredSignal + 10 * Math.log10(RECOUVREMENT[ecart])
				: Double.NEGATIVE_INFINITY;
	}
}
