/*
 * Turns the text lines that describe one network adapter into string fields and boolean flags,
 * which the getters then expose. The constructor resets every field, then tests each line against
 * keywords read from LiveboxBundles.TECH in a fixed order. The first keyword found in a line
 * decides which field it fills. The value is the text after the line's first colon, as returned by
 * getValue. A primary DNS line sets a one-line lookahead so that the following line can supply the
 * secondary server. isConnected is derived from the stored status text.
 */
package com.orange.probe.util;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Classe fonctionnelle permettant d'enregistrer les elements des cartes reseaux
 * physiques et de proposer des operations par rapport a cela. Ces informations
 * sont lues depuis les infos fournies par la classe systeme
 * 
 * 
 */
public class carteReseau {

    /**
     * Each field starts as an empty string and stays empty when no line carries its keyword. A
     * matched line with no colon stores null instead, because getValue returns null in that case.
     */
    private String description = "";
    private String statut = "";
    private String adressePhysique = "";
    private String suffixeDNS = "";
    private String adresseIP = "";
    private String masqueReseau = "";
    private String passerelle = "";
    private String serveurDHCP = "";
    private String serveurDNSPrimaire = "";
    private String serveurDNSsecondaire = "";
    private String serveurWINSPrimaire = "";
    private String serveurWINSSecondaire = "";
    private String debutBailDHCP = "";
    private String finBailDHCP = "";

    private String nomCarteReseau = "";

    /**
     * The flags start false and become true only when a matching line sets them.
     */
    private boolean privateIP = false;
    private boolean autoIP = false;
    private boolean dhcpActif = false;
    private boolean configAuto = false;
    private boolean isCarteReseau = false;
    private boolean dhcpRunning = false;

    /**
     * Construction de la classe
     * 
     * @param listeParam
     *            le resultat de la commande systeme ipconfig
     */
    public carteReseau(Vector<String> listeParam) {
        // The fields already hold these defaults here, so this call gives the same starting state
        // as the initializers.
        reset();

        // Only the primary DNS branch sets this to true. It is cleared at the start of every pass,
        // so the lookahead covers exactly one following line.
        boolean attenteDNSSecondaire = false;
        for (Enumeration<String> lignes = listeParam.elements(); lignes.hasMoreElements();) {
            String ligne = lignes.nextElement();
            boolean suiteDNS = attenteDNSSecondaire;
            attenteDNSSecondaire = false;
            // The check requires at least one non-space character and no inner space, so an empty
            // line or a labelled line such as "Key . . : x" falls through to the keyword tests.
            // Because the branches form an else-if chain, a line that contains two keywords is
            // handled only by the earlier branch.
            if (suiteDNS && ligne.trim().matches("\\S+")) {
                serveurDNSsecondaire = ligne.trim();
                Logger.getLogger(getClass().getName()).finest("Serveur DNS2: " + serveurDNSsecondaire);
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.statut")) >= 0) {
                // The MessageFormat argument is used only for the finest-level log. The stored
                // value is not trimmed, so "Key : value" gives " value".
                statut = getValue(ligne, new MessageFormat("Statut : {0}"));
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.adresse_IP")) >= 0) {
                // Unlike the other text fields, the address is trimmed, so the prefix tests below
                // compare against its first real character.
                adresseIP = getValue(ligne, new MessageFormat("Adresse IP : {0}")).trim();
                // The three address flags are evaluated in order: autoIP is computed only when
                // privateIP is false, and dhcpRunning only when autoIP is also false. After a
                // single address line, at most one of the three is true.
                privateIP = adresseIP.startsWith(LiveboxBundles.TECH.getString("ip.reseauLocal_prefixe"));
                if (!privateIP) {
                    // Any one of three tests makes the address automatic: the line contains the
                    // autoconfiguration keyword, the address starts with the configured prefix, or
                    // the address contains 0.0.0.0.
                    autoIP = ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.autoconfiguration")) >= 0
                            || adresseIP.startsWith(LiveboxBundles.TECH.getString("ip.apipa_prefixe"))
                            || adresseIP.indexOf("0.0.0.0") >= 0;
                    if (!autoIP) {
                    	dhcpRunning = adresseIP.startsWith(LiveboxBundles.TECH.getString("ip.illegale"));
                    }
                }
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.adresse_physique")) >= 0) {
                // Hyphens become colons, so "AA-BB-CC-DD-EE-FF" is stored as "AA:BB:CC:DD:EE:FF",
                // keeping the leading space that getValue leaves.
                adressePhysique =
                        getValue(ligne, new MessageFormat(LiveboxBundles.TECH.getString("carteReseau.Adresse_physique")
                                + "{0}")).replaceAll("-", ":");
             } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.description")) >= 0) {
                description =
                        getValue(ligne, new MessageFormat(LiveboxBundles.TECH.getString("carteReseau.Description")
                                + "{0}"));
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.activation_DHCP")) >= 0) {
                // The yes keyword is searched for anywhere in the whole line, not only in the
                // value after the colon.
                dhcpActif = (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.reponse_oui")) >= 0);
                Logger.getLogger(getClass().getName()).finest(dhcpActif ? "Serveur DHCP Actif" : "Serveur DHCP inactif");
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.passerelle")) >= 0) {
                passerelle =
                        getValue(ligne, new MessageFormat(LiveboxBundles.TECH.getString("carteReseau.Passerelle_par_Defaut")
                                + "{0}"));
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.config_auto")) >= 0) {
                // This uses the same whole-line yes test as the DHCP flag.
                configAuto = (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.reponse_oui")) >= 0);
                Logger.getLogger(getClass().getName()).finest(configAuto ? "Config Auto Actif" : "Config Auto inactif");
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.serveur_DHCP")) >= 0) {
                serveurDHCP =
                        getValue(ligne, new MessageFormat(LiveboxBundles.TECH.getString("carteReseau.Serveur_DHCP")
                                + "{0}"));
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.serveur_DNS")) >= 0) {
                serveurDNSPrimaire =
                        getValue(ligne, new MessageFormat(LiveboxBundles.TECH.getString("carteReseau.Serveur_DNS1")
                                + "{0}"));
                // The line after the primary DNS line is kept as the secondary server when it is a
                // single token (an IPv4 or IPv6 address); otherwise it goes through the chain.
                attenteDNSSecondaire = true;
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.serveur_wins_principal")) >= 0) {
                serveurWINSPrimaire =
                        getValue(ligne, new MessageFormat(LiveboxBundles.TECH.getString("carteReseau.Serveur_WIN1")
                                + "{0}"));
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.serveur_wins_secondaire")) >= 0) {
                serveurWINSSecondaire =
                        getValue(ligne, new MessageFormat(LiveboxBundles.TECH.getString("carteReseau.Serveur_WIN2")
                                + " : {0}"));
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.bail_obtenu")) >= 0) {
                debutBailDHCP =
                        getValue(ligne, new MessageFormat(LiveboxBundles.TECH.getString("carteReseau.Debut_Bail_DHCP")
                                + "{0}"));
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.bail_expirant")) >= 0) {
                finBailDHCP =
                        getValue(ligne, new MessageFormat(LiveboxBundles.TECH.getString("carteReseau.Fin_Bail_DHCP")
                                + "{0}"));
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.carte_ethernet")) >= 0) {
                // Only a line containing the adapter-header keyword marks this block as a network
                // card.
                isCarteReseau = true;
                // The substring drops the keyword plus one following character and the last
                // character. It assumes the keyword starts the line. For example, with a
                // three-letter keyword, "Abc eth0:" (length 9) gives substring(4, 8), which is
                // "eth0".
                nomCarteReseau =
                        ligne.substring(LiveboxBundles.TECH.getString("carteReseau.carte_ethernet").length() + 1, ligne.length() - 1);
                Logger.getLogger(getClass().getName()).finest("Nom carte Reseau : " + nomCarteReseau);
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.suffixe_DNS")) >= 0) {
                suffixeDNS =
                        getValue(ligne, new MessageFormat(LiveboxBundles.TECH.getString("carteReseau.Suffixe_du_DNS")
                                + "{0}"));
            } else if (ligne.indexOf(LiveboxBundles.TECH.getString("carteReseau.masque_sousreseau")) >= 0) {
                masqueReseau =
                        getValue(ligne, new MessageFormat(LiveboxBundles.TECH.getString("carteReseau.Masque_de_sous_reseau")
                                + "{0}"));
            } else {
                // Unrecognised lines change no field and are only logged.
                Logger.getLogger(getClass().getName()).finest("option inconnue : "+ligne);
            }
        }
    }

    /**
     * Recuperation de la valeur se trouvant une la ligne et affichage eventuel
     * d'un message de debug
     * 
     * @param ligne
     *            la ligne a decomposer
     * @param messageDebug
     *            le message a afficher si une trace de debug est demandee
     * @return la valeur extraite de la ligne
     */
    private static String getValue(String ligne, MessageFormat messageDebug) {
        // Stays null when the line has no colon.
        String resultat = null;
        // Only the first colon splits the line, so values that contain colons are kept whole. For
        // example, "Key : 12:30" gives " 12:30".
        int indexDeuxPoints = ligne.indexOf(":");
        if (indexDeuxPoints >= 0) {
        resultat = ligne.substring(indexDeuxPoints + 1);
        }
        // The format is used only for logging; a null result is logged as an empty string.
        if (messageDebug != null) {
            Logger
                    .getLogger(carteReseau.class.getName())
                    .finest(messageDebug.format(new String[] { resultat != null ? resultat : "" }));
        }
        return resultat;
    }

    /**
     * Remise a zero des informations
     * 
     */
    private void reset() {
        // This restores every flag and text field to its initial value, including the adapter
        // name.
        privateIP = false;
        autoIP = false;
        dhcpActif = false;
        configAuto = false;
        isCarteReseau = false;
        dhcpRunning = false;

        description = "";
        statut = "";
        adressePhysique = "";
        suffixeDNS = "";
        adresseIP = "";
        masqueReseau = "";
        passerelle = "";
        serveurDHCP = "";
        serveurDNSPrimaire = "";
        serveurDNSsecondaire = "";
        serveurWINSPrimaire = "";
        serveurWINSSecondaire = "";
        debutBailDHCP = "";
        finBailDHCP = "";

        nomCarteReseau = "";
    }

    public String getAdresseIP() {
        return adresseIP;
    }

    public String getAdressePhysique() {
        return adressePhysique;
    }

    /**
     * Indique si la carte est en IP automatique
     * 
     * @return
     */
    public boolean isAutoIP() {
        return autoIP;
    }

    /**
     * Indique si la recuperation de la configuration se fait automatiquement
     * ("auto")
     * 
     * @return
     */
    public boolean isConfigAuto() {
        return configAuto;
    }

    public String getDebutBailDHCP() {
        return debutBailDHCP;
    }

    public String getDescription() {
        return description;
    }

    /**
     * True when the DHCP line contained the yes keyword.
     */
    public boolean isDHCPActif() {
        return dhcpActif;
    }

    public String getFinBailDHCP() {
        return finBailDHCP;
    }

    public String getMasqueReseau() {
        return masqueReseau;
    }

    public String getPasserelle() {
        return passerelle;
    }

    /**
     * Indique si la carte est configurée avec une adresse du reseau local
     * 
     * @return
     */
    public boolean isPrivateIP() {
        return privateIP;
    }

    public String getServeurDHCP() {
        return serveurDHCP;
    }

    public String getServeurDNSPrimaire() {
        return serveurDNSPrimaire;
    }

    public String getServeurDNSSecondaire() {
        return serveurDNSsecondaire;
    }

    public String getServeurWINSPrimaire() {
        return serveurWINSPrimaire;
    }

    public String getServeurWINSSecondaire() {
        return serveurWINSSecondaire;
    }

    public String getStatut() {
        return statut;
    }

    public String getSuffixeDNS() {
        return suffixeDNS;
    }

    public String getNomCarteReseau() {
        return nomCarteReseau;
    }

    /**
     * Indique si la carte est une carte reseau
     * 
     * @return
     */
    public boolean isCarteReseau() {
        return isCarteReseau;
    }

    public boolean isConnected() {
        // True unless the status contains "déconnecté". A null status, or an empty one when no
        // status line was present, therefore counts as connected.
        if (statut == null || statut.indexOf("déconnecté")==-1) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Set only while parsing an address that is neither private nor automatic and that starts with
     * the configured prefix.
     */
    public boolean isDHCPRunning() {
    	return dhcpRunning;
    }
    
}
