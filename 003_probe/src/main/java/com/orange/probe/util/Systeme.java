package com.orange.probe.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Classe permettant d'accéder aux informations systèmes
 * 
 */
public class Systeme {

    /**
     * Recuperation de la liste des interfaces reseau via l'utilitaire systeme
     * ipconfig
     * 
     * @return la liste de sinterfaces reseaux formatees
     */
    public static LinkedList<String> getInterfacesReseauxIpConfig() {
        // The command text comes from the TECH bundle entry, so the format of the returned lines
        // depends on that entry. Each non-empty output line becomes one list element.
        Logger.getLogger(Systeme.class.getName()).finest(
                "Demande de recupération de la liste des interfaces reseaux via ipconfig");
        return execCommand(LiveboxBundles.TECH.getString("systeme.liste_interfaces_reseau"));
    }

    /**
     * lance une commande systeme
     * 
     * @param command
     *            la commande a lancer
     * @return les resultats de la commande
     */
    public static LinkedList<String> execCommand(String command) {
        // Declared outside the loop so the catch blocks can log the last line read. It is still
        // null if the failure happens before the first read.
        String line = null;
        LinkedList<String> resultat = new LinkedList<String>();
        BufferedReader bufferedReader = null;
        try {
            Logger.getLogger(Systeme.class.getName()).finest("Commande: " + command);

            // Runtime.exec(String) splits the command on whitespace, so an argument containing
            // spaces cannot be grouped by quoting. Only standard output is read, and the exit code
            // is not looked at.
            bufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(command)
                    .getInputStream()));
            while ((line = bufferedReader.readLine()) != null) {
                Logger.getLogger(Systeme.class.getName()).finest("ligne : " + line + ">");
                // Blank lines are dropped, so list positions do not match the raw output lines.
                if (!line.isEmpty()) {
                    resultat.add(line);
                }
            }

        } catch (IOException e) {
            Logger.getLogger(Systeme.class.getName()).severe(e.getLocalizedMessage() + ":" + line);
            Logger.getLogger(Systeme.class.getName()).severe(e.getMessage());

        } catch (IllegalArgumentException e) {
            Logger.getLogger(Systeme.class.getName()).severe(e.getLocalizedMessage() + " : " + line);
            Logger.getLogger(Systeme.class.getName()).severe(e.getMessage());
        }

        // Closing happens after the catches, so the list is returned even when closing fails.
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                Logger.getLogger(Systeme.class.getName()).severe(e.getMessage());
            }
        }
        return resultat;
    }

    /**
     * Lecture d'un fichier et concatenation de son contenu dans une String
     * 
     * @param fileName
     *            le nom du fichier
     * @return le resultat
     */
    public static String readFile(String fileName) {
        // Reads the file one char at a time with the platform default charset. On an I/O error it
        // returns the text read up to that point, never null.
        int lu;
        FileReader reader = null;
        StringBuffer result = new StringBuffer();
        try {
            reader = new FileReader(fileName);
            while ((lu = reader.read()) >= 0) {
                Logger.getLogger(Systeme.class.getName()).finest(String.valueOf((char) lu));
                result.append((char) lu);
            }
            reader.close();
        } catch (IOException e) {
            Logger.getLogger(Systeme.class.getName()).severe("Probleme à la lecture du fichier: " + fileName);
            Logger.getLogger(Systeme.class.getName()).severe(e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Logger.getLogger(Systeme.class.getName()).severe("Impossible de fermer le fichier : " + fileName);
                Logger.getLogger(Systeme.class.getName()).severe(e.getMessage());
            }
        }
        return result.toString();
    }

    /**
     * Passage de la carte reseau en mode DHCP
     * 
     * @param carteReseau
     *            la carte reseau a reconfigurer
     */
    public static void setDHCPAdress(String carteReseau) {
        Logger.getLogger(Systeme.class.getName()).finest("Passage en DHCP");
        // Single quotes in a MessageFormat pattern start a quoted section, so the bundle pattern
        // must double any literal quote. Only {0} is filled here, with the card name.
        MessageFormat f = new MessageFormat(LiveboxBundles.TECH.getString("systeme.set_DHCP"));
        execCommand(f.format(new String[] { carteReseau }));
    }

    /**
     * Passage de la carte reseau en mode IP fixe
     * 
     * @param carteReseau
     *            la carte reseau a reconfigurer
     * @param ipFixe
     *            l'adresse ip a affecter a la carte
     * @param masque
     *            le masque reseau
     * @param passerelle
     *            la passerelle par defaut
     * @param distance
     *            la distance pour cette configuration
     */
    public static void setAdresseFixe(String carteReseau, String ipFixe, String masque, String passerelle,
            String distance) {
        Logger.getLogger(Systeme.class.getName()).finest("Passage en Fixe");
        // The arguments fill {0} to {4} in this order: card, IP, mask, gateway, distance. The
        // command output is discarded.
        MessageFormat f = new MessageFormat(LiveboxBundles.TECH.getString("systeme.set_IPfixe"));
        execCommand(f.format(new String[] { carteReseau, ipFixe, masque, passerelle, distance }));
    }

    /** 
     * Lance une commande systeme et retourne le resultat dans une chaine de caracteres.
     * 
     * @param command
     *            la commande a lancer
     * @return le resultat
     */
    public static String execCommandString(String command) {
        // Same reading as execCommand, but the lines are joined with no separator. For example,
        // "a", "" and "b" give "ab".
        String line = null;
        String resultat = "";
        BufferedReader bufferedReader = null;
        try {
            Logger.getLogger(Systeme.class.getName()).finest("Commande: " + command);

            bufferedReader = new BufferedReader(new InputStreamReader( Runtime.getRuntime().exec(command).getInputStream()) );
            while ((line = bufferedReader.readLine()) != null) {
                Logger.getLogger(Systeme.class.getName()).finest("ligne: " + line + ">");
                if (!line.isEmpty()) {
                	resultat=resultat+line;
                }
            }

        } catch (IOException e) {
                Logger.getLogger(Systeme.class.getName())
                    .severe(e.getLocalizedMessage() + " : " + line);
                Logger.getLogger(Systeme.class.getName()).severe(e.getMessage());

        } catch (IllegalArgumentException e) {
            Logger.getLogger(Systeme.class.getName())
                .severe(e.getLocalizedMessage() + " : " + line);
            Logger.getLogger(Systeme.class.getName()).severe(e.getMessage());
        }

        finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger.getLogger(Systeme.class.getName()).severe(e.getMessage());
                }
            }
        }
        return resultat;
    }
    
    /**
     * Lance un ping systeme vers une adresse
     * 
     * @param ipCible
     *            l'adresse ip cible
     * @return le resultat du ping
     */
    public static String ping(String ipCible) {
        Logger.getLogger(Systeme.class.getName()).finest("Ping systeme");
        MessageFormat f = new MessageFormat(LiveboxBundles.TECH.getString("systeme.ping"));
        // Each remaining output line is followed by "\n", and blank lines have already been
        // removed.
        return utils.concatStrings(execCommand(f.format(new String[] { ipCible })));
    }
}
