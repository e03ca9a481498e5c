/*
 * Keeps one app-wide, in-memory registry of Ci.Ro. points built from a JSON array, and lets later
 * calls update each point's availability by ID. addCiroPoints parses each array element into a
 * CiroPoint, keeps only the elements whose active flag is true, and registers each one in both a
 * list, in array order, and a map keyed by ID. The three setter-style statics then look a point up
 * in the map and do nothing when the ID is unknown, so they only take effect after the points have
 * been loaded. CiroPoint holds the position, the counts and two lists of VetturaDisponibile and
 * PresaDisponibile entries, and measures its distance from the reader's last known location.
 */
package it.alrania.ciro;

import android.content.Context;
import android.location.Location;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.model.LatLng;

import it.alrania.ciro.data.StaticValues;
import it.alrania.ciro.utils.LocationFactory;
import it.alrania.ciro.utils.LocationReader;
import it.alrania.ciro.utils.PointsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* ===========================================================================================
 *
 * Application Name: Ci.Ro.
 * File Name: CiroPoints.java
 * 
 * Description: Contains all datas and methods to manage datas locally and retrieve useful infos about Ci.Ro. points.
 *				CiroPoint object contains useful informations like position, title, sub-title etc.
 *				This object can be also used for Ci.Ro. points update.
 * ===========================================================================================
 */
public class CiroPoints {	
	
	/**
	 * Public and not final, so any caller can reassign this label.
	 */
	public static String PUNTI_CIRO_STRING = "Punti Ci.Ro.";
	
	
	/**
	 * The active Ci.Ro. points.
	 */
	public static List<CiroPoint> CIRO_POINTS = new ArrayList<CiroPoint>();
	
	/**
	 * The Ci.Ro. points, by ID.
	 */
	public static Map<Integer, CiroPoint> CIRO_POINTS_MAP = new HashMap<Integer, CiroPoint>();
	
	

	
	/**
	 * Writes to both collections so that list and map stay in step; a second item with the same ID
	 * is appended to the list again but replaces the earlier map entry.
	 */
	private static void addItem(CiroPoint item) {
		CIRO_POINTS.add(item);
		CIRO_POINTS_MAP.put(item.getId(), item);
	}
	

	/**
	 * A null array throws NullPointerException at length(); an empty array just leaves the list
	 * empty.
	 */
	public static void addCiroPoints(JSONArray arrayPuntiCiro) {
        
    	// Only the list is emptied here; the map keeps entries from earlier calls, and an ID that
    	// appears again overwrites its old entry.
    	CIRO_POINTS.clear();
        for(int i = 0; i<arrayPuntiCiro.length(); i++)
        {
        	 //Costruiamo il punto ricarica corrente a partire dai dati ricevuti in formato JSON
        	try {
        		// getJSONObject and the typed getters throw JSONException for a missing key or a
        		// wrong type, so such an element is skipped by the catch below and the loop goes
        		// on.
        		JSONObject arrayItem = arrayPuntiCiro.getJSONObject(i);
        		// Inactive elements are not added, so every loaded point has attiva set to true.
        		if(arrayItem.getBoolean(StaticValues.JSON_BOOLEAN_ATTIVO))
        		{
        			//i metodi di addCiroPoint si aspettano che i dati inizialitino vuoti. La lista viene svuotata in precedenza
        			CiroPoint nuovoPunto = new CiroPoint(arrayItem.getInt(StaticValues.JSON_INT_ID), 
                				arrayItem.getString(StaticValues.JSON_STRING_NOME), 
                				arrayItem.getString(StaticValues.JSON_STRING_INDIRIZZO), 
                				arrayItem.getDouble(StaticValues.JSON_DOUBLE_LATITUDINE), 
                				arrayItem.getDouble(StaticValues.JSON_DOUBLE_LONGITUDINE),
                				0d,
                				0,
                				0,
                				0,
                				4,
                				arrayItem.getBoolean(StaticValues.JSON_BOOLEAN_ATTIVO),
                				false);
                	
                		// The point is created with altitude 0, zero auto, van and parcheggi,
                		// capienza 4 and isFavourite false; the counts are expected to come later
                		// through setDisponibilita.
                		addItem(nuovoPunto);
        		}
        		
        	} catch (JSONException e) {
				// The failure is only printed, so the caller cannot tell that an element was
				// dropped.
				e.printStackTrace();
			}
        	
        }
        
	}
	
	  /**
	   * Each count equal to StaticValues.ignoraParametro leaves that field as it is. For example,
	   * setDisponibilita(5, 2, ignoraParametro, 3) sets auto to 2 and parcheggi to 3 on point 5
	   * and keeps its van count; an ID not in the map changes nothing.
	   */
	  public static void setDisponibilita(int idPuntoCiro, int zoe, int kangoo, int colonnine)
	  {
	    	CiroPoint p = CIRO_POINTS_MAP.get(idPuntoCiro);
	    	if(p!=null)
	    	{
	    		if(zoe!= StaticValues.ignoraParametro)
	    			p.setAuto(zoe);
	    		if(kangoo!= StaticValues.ignoraParametro)
	    			p.setVan(kangoo);
	    		if(colonnine!= StaticValues.ignoraParametro)
	    			p.setParcheggi(colonnine);
	    	}
	    	
	  }
	  
	  /**
	   * Stores the caller's list reference itself, so later changes to that list show through the
	   * point; an unknown ID is ignored.
	   */
	  public static void setVettureDisponibili(int idPuntoCiro, ArrayList<VetturaDisponibile> vettureDisponibili)
	  {
		  CiroPoint p = CIRO_POINTS_MAP.get(idPuntoCiro);
		  if(p!=null)
			  p.setVettureDisponibili(vettureDisponibili);
	  }
	  
	  /**
	   * Same lookup as above; the given list reference replaces any earlier one, and an unknown ID
	   * is ignored.
	   */
	  public static void setPreseDisponibili(int idPuntoCiro, ArrayList<PresaDisponibile> preseDisponibili)
	  {
		  CiroPoint p = CIRO_POINTS_MAP.get(idPuntoCiro);
		  if(p!=null)
			  p.setPreseDisponibili(preseDisponibili);
	  }
	  

	/**
	 * Un oggetto di tipo CiroPoint contiene dati circa un singolo Punto Ci.Ro., come le coordinate Gps,
	 * lo stato di ricarica, i parcheggi disponibili etc.
	 * 
	 *
	 */
	public static class CiroPoint
	{
		/* Let's declare the datas relating to a point */
		
		private int id;
		private String nome;
		private String indirizzo;
		/**
		 * Set to true for each point built by addCiroPoints, since inactive elements are skipped
		 * there.
		 */
		private boolean attiva;
		private boolean isFavourite;
		
		
		/* Position of the point */
		private double lat;
		private double lng;
		/**
		 * Always 0 for points loaded by addCiroPoints; it is passed to LocationFactory in
		 * getLocation.
		 */
		private double altitudine;
		
		private int auto; //availability for Ze cars i.e. Renaults
		private int van; //availability for Van cars i.e. Renaults Kangoo
		private int parcheggi;
		private int capienza; //number of charges per parking
		
		/**
		 * Both lists stay null until their setters are called, because the constructor never
		 * assigns them.
		 */
		private ArrayList<PresaDisponibile> preseDisponibili;
		private ArrayList<VetturaDisponibile> vettureDisponibili; 
		
		
		
		

		/**
		 * Every value goes through its setter; the two availability lists are left null.
		 */
		public CiroPoint(int id, String nome, String indirizzo, double lat, double lng, double altitudine, int auto, int van, int parcheggi, int capienza, boolean attiva, boolean isFavourite)
		{
			setId(id);
			setNome(nome);
			setIndirizzo(indirizzo);
			setLatLngAlt(lat, lng, altitudine);
			setAuto(auto);
			setVan(van);
			setParcheggi(parcheggi);
			setCapienza(capienza);
			setAttiva(attiva);
			setFavourite(isFavourite);

		}
		

		public int getId() {
			return id;
		}


		public void setId(int id) {
			this.id = id;
		}


		public String getNome() {
			return nome;
		}


		public void setNome(String titolo) {
			this.nome = titolo;
		}


		public String getIndirizzo() {
			return indirizzo;
		}


		public void setIndirizzo(String indirizzo) {
			this.indirizzo = indirizzo;
		}

		/**
		 * Creates a LatLng of the point, in order to show it on the map
		 * @return LatLng obtained from point public lat and lng.
		 */
		public LatLng getLatLng() {
			// A new LatLng is built on each call from the stored lat and lng.
			LatLng ltLg = new LatLng(this.getLat(), this.getLng());
			return ltLg;
		}
		

		public double getLat() {
			return lat;
		}


		public double getLng() {
			return lng;
		}


		/**
		 * Changes latitude and longitude only; altitudine keeps its previous value.
		 */
		public void setLatLng(LatLng latLng) {
			this.lat = latLng.latitude;
			this.lng = latLng.longitude;
		}
		
		/**
		 * Used by the constructor to set all three coordinates at once.
		 */
		public void setLatLngAlt(double lat, double lng, double alt) {
			this.lat = lat;
			this.lng = lng;
			this.altitudine = alt;
		}


		public boolean isFavourite() {
			return isFavourite;
		}


		public void setFavourite(boolean isFavourite) {
			this.isFavourite = isFavourite;
		}


		public double getAltitudine() {
			return altitudine;
		}


		public void setAltitudine(double altitudine) {
			this.altitudine = altitudine;
		}


		public int getAuto() {
			return auto;
		}


		public void setAuto(int auto) {
			this.auto = auto;
		}


		public int getVan() {
			return van;
		}


		public void setVan(int van) {
			this.van = van;
		}


		public int getParcheggi() {
			return parcheggi;
		}


		public void setParcheggi(int parcheggi) {
			this.parcheggi = parcheggi;
		}


		public int getCapienza() {
			return capienza;
		}


		public void setCapienza(int capienza) {
			this.capienza = capienza;
		}


		public boolean isAttiva() {
			return attiva;
		}


		public void setAttiva(boolean attiva) {
			this.attiva = attiva;
		}
		
		public Location getLocation()
		{
			// Builds a fresh Location on each call from the stored coordinates, altitude included.
			return LocationFactory.createLocation(this.getLat(), this.getLng(), this.getAltitudine());
		}
		
		/**
		 * l'utilizzo di PointsUtil.distanceInMeters necessita che la locazione in ingresso sia non nulla
		 * @param activity not used
		 * @param locationReader LocationReader used into the activity
		 * @return double which represents distance between user and Ci.Ro. point, 0 if the user position is unknown
		 */
		public double getDistanceInMeters(SherlockFragmentActivity activity, LocationReader locationReader)
		{
			double distance = 0d;
			// Returns 0 when the reader has no last known location, the same value as for a user
			// standing on the point.
			if(locationReader.getLastKnownLocation() != null)
			distance = PointsUtil.distanceInMeters(locationReader.getLastKnownLocation(), 
					this.getLocation());
			return distance;
		}
		
		public double getDistanceInMeters(Context context, LocationReader locationReader)
		{
			// Same computation as the overload above, but taking a Context as its first argument.
			double distance = 0d;
			if(locationReader.getLastKnownLocation() != null)
			distance = PointsUtil.distanceInMeters(locationReader.getLastKnownLocation(), 
					this.getLocation());
			
			return distance;
		}


		/**
		 * Null until setVettureDisponibili has been called on this point.
		 */
		public ArrayList<VetturaDisponibile> getVettureDisponibili() {
			return vettureDisponibili;
		}

		public void setVettureDisponibili(ArrayList<VetturaDisponibile> vettureDisponibili) {
			this.vettureDisponibili = vettureDisponibili;
		}


		public ArrayList<PresaDisponibile> getPreseDisponibili() {
			return preseDisponibili;
		}


		public void setPreseDisponibili(ArrayList<PresaDisponibile> preseDisponibili) {
			this.preseDisponibili = preseDisponibili;
		}
		
	}
	
	
	
    /**
     * Plain holder of one vehicle entry: an int id, three strings and an int presa, all assigned
     * straight in the constructor.
     */
    public static class VetturaDisponibile
    {

    	private int id;
    	private String targa;
    	private String statoVettura;
    	private String tipologia;
    	private int presa;
    	
    
    	public VetturaDisponibile(int id, String targa, String statoVettura, String tipologia,
    			int presa)
    	{
    		
    		this.id = id;
    		this.targa = targa;
    		this.statoVettura = statoVettura;
    		this.tipologia = tipologia;
    		this.presa = presa;
    	}


		public int getId() {
			return id;
		}


		public void setId(int id) {
			this.id = id;
		}


		public String getTarga() {
			return targa;
		}


		public void setTarga(String targa) {
			this.targa = targa;
		}


		public String getStatoVettura() {
			return statoVettura;
		}


		public void setStatoVettura(String statoVettura) {
			this.statoVettura = statoVettura;
		}


		public String getTipologia() {
			return tipologia;
		}


		public void setTipologia(String tipologia) {
			this.tipologia = tipologia;
		}


		public int getPresa() {
			return presa;
		}


		public void setPresa(int presa) {
			this.presa = presa;
		}
    }
    
    
    /**
     * Plain holder of one socket entry and the colonnina it belongs to; unlike VetturaDisponibile,
     * its constructor assigns every field through the setters.
     */
    public static class PresaDisponibile
    {

    	private int id;
    	private String seriaNumber;
    	private String nome;
    	private int idColonnina;
    	private String nomeColonnina;
    	private String serialNumberColonnina;
    
    	public PresaDisponibile(int id, String seriaNumber, String nome, int idColonnina, String nomeColonnina,
    			String serialNumberColonnina)
    	{
    		
    		this.setId(id);
    		this.setSeriaNumber(seriaNumber);
    		this.setNome(nome);
    		this.setIdColonnina(idColonnina);
    		this.setNomeColonnina(nomeColonnina);
    		this.setSerialNumberColonnina(serialNumberColonnina);
    	}

    	public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getSeriaNumber() {
			return seriaNumber;
		}

		public void setSeriaNumber(String seriaNumber) {
			this.seriaNumber = seriaNumber;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}

		public int getIdColonnina() {
			return idColonnina;
		}

		public void setIdColonnina(int idColonnina) {
			this.idColonnina = idColonnina;
		}

		public String getNomeColonnina() {
			return nomeColonnina;
		}

		public void setNomeColonnina(String nomeColonnina) {
			this.nomeColonnina = nomeColonnina;
		}

		public String getSerialNumberColonnina() {
			return serialNumberColonnina;
		}

		public void setSerialNumberColonnina(String serialNumberColonnina) {
			this.serialNumberColonnina = serialNumberColonnina;
		}
    }


}
