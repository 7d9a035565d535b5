package com.orange.probe.system.measure;

import com.orange.probe.measure.ErrorMeasureValue;
import com.orange.probe.measure.MapMeasureValue;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measure.Verdict;
import com.orange.probe.measure.VerdictValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.util.SsidChPow;
import com.orange.probe.util.WifiDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Estimates a minimum and maximum rate for each channel from the tested AP and nearby APs. It
 * reports the three best channels and a verdict on whether to change.
 */
public class SysGetBestWifiChannel extends AbstractMeasureCapability{
	Logger log=Logger.getLogger(SysGetBestWifiChannel.class.toString());
	
	//meilleur canal
	private final String MeilleursCanaux = "MeilleursCanaux";
	private final String MeilleurCanal = "MeilleurCanal";
	
	//Les debits minimum et maximum par canal
	TreeMap<Integer, Double> mapMinRates = new TreeMap<Integer,Double>();
	TreeMap<Integer, Double> mapMaxRates = new TreeMap<Integer,Double>();
	
	//nb de canaux wifi
	private final int NBCHAN=14;
	
	public SysGetBestWifiChannel() {

		setName("SysGetBestWifiChannel");
	}

	@Override
	public void execute() {

		log.info("Execute " + this.getClass().getName());

		// Dmax is 1, so every rate is a fraction of the maximum throughput and the 0.5 and 0.7
		// thresholds below are relative.
		double Dmax=1,best_throughput=0,best_throughput2=0,best_throughput3=0;
		
		ArrayList <SsidChPow>vecAPs=WifiDataUtil.getInstance().getMesuresWifi();	
		SsidChPow maborne=WifiDataUtil.getInstance().getBorneWifi();
		
		// Without data on the tested AP, an error measure and an error verdict are added and
		// nothing else is computed.
		if (maborne== null) {
			getProbe().addMeasureValue(
					new ErrorMeasureValue("erreur",
							"Pas de donnée à propos de la box testé"));
			getProbe().addMeasureValue(
					new Verdict(VerdictValue.error, "erreur"));return;
			}
		//la méthode principale qui calcule les debits par canal
		TreeMap<Double,Integer> bestChannels = findBestChannels(maborne,vecAPs,Dmax);
		
		double key;
		//les debits des canaux, du plus eleve au plus faible
		NavigableSet <Double>keys=bestChannels.descendingKeySet();
    	Iterator <Double>iter1=keys.iterator();
    	
    	HashMap<String, String> canal1,canal2,canal3;
    	int index=1;
        while (iter1.hasNext()){
        	//debit
        	key=iter1.next();
        	
        	// Only the three highest rates are reported.
        	switch(index){
        	case 1:
        		//nous avons le meilleurs canal donc le plus eleve
        		canal1=new HashMap<String, String>();			
    			canal1.put("debit", Double.toString(key));
    			canal1.put("channel", Integer.toString(bestChannels.get(key)));
    			canal1.put("debit_min",Double.toString(mapMinRates.get(bestChannels.get(key))));
    			canal1.put("debit_max",Double.toString(mapMaxRates.get(bestChannels.get(key))));
    			getProbe().addMeasureValue(new MapMeasureValue("meilleur_canal1", canal1));
    			best_throughput=key;
    			break;
        	case 2:
        		//les deuxiemes meilleurs canaux
        		canal2=new HashMap<String, String>();			
    			canal2.put("debit", Double.toString(key));
    			canal2.put("channel", Integer.toString(bestChannels.get(key)));
    			canal2.put("debit_min",Double.toString(mapMinRates.get(bestChannels.get(key))));
    			canal2.put("debit_max",Double.toString(mapMaxRates.get(bestChannels.get(key))));
    			getProbe().addMeasureValue(new MapMeasureValue("meilleur_canal2", canal2));
    			best_throughput2=key;
    			break;
        	case 3:
        		//les troisiemes meilleurs canaux
        		canal3=new HashMap<String, String>();			
    			canal3.put("debit", Double.toString(key));
    			canal3.put("channel", Integer.toString(bestChannels.get(key)));
    			canal3.put("debit_min",Double.toString(mapMinRates.get(bestChannels.get(key))));
    			canal3.put("debit_max",Double.toString(mapMaxRates.get(bestChannels.get(key))));
    			getProbe().addMeasureValue(new MapMeasureValue("meilleur_canal3", canal3));
    			best_throughput3=key;
    			break;
        	}    	
        	index++;
        }  
        
        // An inconclusive verdict results when there are fewer than three distinct rates or when
        // the second or third best rate is exactly 0.
        if(best_throughput2==0 || best_throughput3==0)
        	 getProbe().addMeasureValue(
 					new Verdict(VerdictValue.inconclusif, "Pas de meilleur canal trouve"));
        else {
        	// The check below keeps the current channel when its min rate exceeds 0.5*Dmax and its
        	// max rate reaches 0.7*Dmax.
        	int actual_channel=maborne.getChannel();
    		int best_channel1 = bestChannels.get(best_throughput);
    		int best_channel2 = bestChannels.get(best_throughput2);
    		int best_channel3 = bestChannels.get(best_throughput3);
    		//ne rien changer
    		if(!mapMinRates.containsKey(actual_channel))
    			getProbe().addMeasureValue(
 					new Verdict(VerdictValue.inconclusif, "Pas de meilleur canal trouve"));
    		else if(mapMinRates.get(actual_channel)>0.5*Dmax && mapMaxRates.get(actual_channel)>=0.7*Dmax)
    			getProbe().addMeasureValue(new Verdict(VerdictValue.pass,"Ne rien changer"));
    		else 
    			//si le debit min du 3eme canal >= debit min du canal actuel
    			if(mapMinRates.get(best_channel3)>=mapMinRates.get(actual_channel)){
    				//ecarts entre les meilleurs canaux et le canal actuel
    				int d1=Math.abs(best_channel1-maborne.getChannel());
    				// Distance in channel numbers from the tested AP's channel. For example, best
    				// 11 and current 6 give 5.
    				int d2=Math.abs(best_channel2-maborne.getChannel());
    				int d3=Math.abs(best_channel3-maborne.getChannel());
    				
    				// A change is advised only if at least one of the three best channels is 4 or
    				// more channels away.
    				if(d1<4 && d2<4 && d3<4)
    					getProbe().addMeasureValue(
    		 					new Verdict(VerdictValue.inconclusif, "Pas de meilleur canal trouve"));
    					
    				else{
    					// Channels are listed best first, for example "11, 1, 6".
    					getProbe()
    					.addMeasureValue(
    						new StringMeasureValue("MeilleursCanaux",
    								best_channel1 + ", " + best_channel2 + ", " + best_channel3));
    					getProbe()
    					.addMeasureValue(
    						new StringMeasureValue("MeilleurCanal",
    								best_channel1 +""));    				
    					getProbe().addMeasureValue(new Verdict(VerdictValue.fail,"il est conseille de changer de canal"));
    				}
    			}
    			else
    				getProbe().addMeasureValue(
    	 					new Verdict(VerdictValue.inconclusif, "Pas de meilleur canal trouve"));
        }
      
		
        log.info("Exiting");			
	}
	
	
	/**
	 *  Compute the wifi rates for each channel
	 *  @param maborne :  AP that is tested (actual AP)
	 *  @param vecAPs :  list of all AP detected
	 *  @param Dmax : the max throughput 
	 *  @return the channels keyed by their min rate, in a TreeMap (sorted by keys) 
	 */
	private TreeMap<Double,Integer> findBestChannels(SsidChPow maborne, ArrayList <SsidChPow> vecAPs, double Dmax){

		// Signals are in dB and converted to linear power as 10^(dB/10). N is the noise floor in
		// linear units.
		double I=0,C=0,N=Math.pow(10,-9),Ndb=-90, sds=80.44, dsh=12, averagePower=0, RateCtmp, minRate,RateCINtmp, ConIn, maxRate;
		TreeMap<Double,Integer> mapRates = new TreeMap<Double,Integer>();



		// averagePower gives back the measured signal. For example, -60 becomes C = 1e-6 and then
		// -60 again.
		C = Math.pow(10,maborne.getMeasuredSignal()*0.1);

		averagePower=10*Math.log10(C);

		//for each channel valid from the channel plan
		for(int iChanSel=1;iChanSel<14;++iChanSel){

			//compute the corrected power
			ArrayList <SsidChPow> mesuresCorrigees = corrigerMesures(vecAPs,iChanSel);

			//calculate the Interference+noise
			I=0.0;
			// Interference is the linear sum of every AP's signal after correction for the
			// candidate channel.
			for(int i = 0; i < mesuresCorrigees.size(); i++)
				I += Math.pow(10,mesuresCorrigees.get(i).getCorrectedSignal()*0.1);

			//calculate the max achievable rates
			ConIn = 10*Math.log10(C/(I+N));
			// ConIn is carrier over interference plus noise, in dB. Only channels 1 to 13 are
			// evaluated.
			RateCINtmp = Dmax*(1-Math.exp(-(ConIn+Ndb+sds)/dsh));
			// Depends only on the tested AP's signal, so it is the same for every channel. For
			// example, -60 gives 1-exp(-20.44/12), about 0.82.
			RateCtmp = Dmax*(1-Math.exp(-(averagePower+sds)/dsh));/*no interfence, no noise data rate*/


			// Reads the nbCoCanal value left by corrigerMesures for this channel. A non-positive
			// rate becomes 0.
			minRate = (RateCINtmp>0)? 0.95*RateCINtmp/SsidChPow.nbCoCanal : 0;
			// A fraction of Dmax, like minRate. For example, 1.05*0.82 ≈ 0.86.
			maxRate = (RateCtmp>0)? 1.05*RateCtmp : 0;

			/* putting the rates and the chanels selected on a sorted map */
			mapRates.put(minRate,iChanSel);
			mapMinRates.put(iChanSel, minRate);
			mapMaxRates.put(iChanSel,maxRate);
		}
		return mapRates;
	}

	/**
	 * Resets the static SsidChPow.nbCoCanal to 1, then recomputes each AP's corrected signal for
	 * chanSel. This must run before nbCoCanal is read for that channel.
	 */
	private ArrayList <SsidChPow> corrigerMesures(ArrayList <SsidChPow> vecAPs,int chanSel){
		//count
		SsidChPow.nbCoCanal=1;
		//meme liste, corrigee sur place
		ArrayList <SsidChPow> vecBoxes=vecAPs;
		Iterator <SsidChPow> iter=vecBoxes.iterator();

		SsidChPow current;
		//Compute corrected signal for all boxes
		while (iter.hasNext()){
			current=iter.next();
			current.calcCorrectedSignal(chanSel);
		}
		return vecBoxes;
	}
}
