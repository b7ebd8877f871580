/*
 * Holds one radio station's listing data with playing and favourite flags, and orders stations by
 * country and then by name, ignoring case in the default locale.
 */
package de.taldavo.benradioclock.helper;

import java.util.Locale;

public class RadioStation implements Comparable{
    /**
     * The shorter constructors set country, genres and bitrate to empty strings, so compareTo and
     * toString get no nulls from them; keywords is set only by the seven-argument constructor.
     */
    public final String name, url, genres, country, bitrate;
    public String id, keywords;
    
    /**
     * Boxed flags starting at false; setFavs and removeFavs switch isInFavs, and nothing here
     * changes isPlaying.
     */
    public Boolean isPlaying = false;
    public Boolean isInFavs = false;
    
    public RadioStation(String id, String name, String url){
        this.id = id;
        this.country = "";
        this.name = name;
        this.url = url;
        this.genres = "";
        this.bitrate = "";
    }
    
    public RadioStation(String id, String country, String name, String url, String genres, String bitrate){
        this.id = id;
        this.country = country;
        this.name = name;
        this.url = url;
        this.genres = genres;
        this.bitrate = bitrate;
    }

    public RadioStation(String id, String country, String name, String url, String genres, String bitrate, String keywords){
        this.id = id;
        this.country = country;
        this.name = name;
        this.url = url;
        this.genres = genres;
        this.bitrate= bitrate;
        this.keywords = keywords;
    }

    /**
     * No id is given, so id stays null.
     */
    public RadioStation(String name, String url){
        this.country = "";
        this.name = name;
        this.url = url;
        this.genres = "";
        this.bitrate = "";
    }

    @Override
    public int compareTo(Object o) {
        RadioStation stationToCompare = (RadioStation)o;
        // Country order is case-sensitive while names are compared lower-cased, e.g. two DE
        // stations named abc and Bcd compare abc with bcd, so abc comes first. A null country on
        // this station throws.
        return this.country.equals(stationToCompare.country) ? this.name.toLowerCase(Locale.getDefault()).compareTo(stationToCompare.name.toLowerCase(Locale.getDefault())) : this.country.compareTo(stationToCompare.country);
    }

    @Override
    public String toString(){
        return "[id: " + this.id + "] [country: " + this.country + "] name: " + this.name + " URL: " + this.url + " genres: (" + this.genres + ") bitrate: " + this.bitrate;
    }

    public String getGenres(){
        return genres;
    }
    
    public String getName(){
        return name;
    }
    
    public String getUrl(){
        return url;
    }
    
    public String getCountry(){
        return country;
    }
    
    public String getBitrate(){
        return bitrate;
    }
    
    public String getId(){
        return id;
    }
    
    public Boolean getIsInFavs(){
        return isInFavs;
    }
    
    public String getKeywords() {
        return keywords;
    }
    
    public void setFavs(){
        isInFavs = true;
    }
    
    public void removeFavs(){
        isInFavs = false;
    }
}
