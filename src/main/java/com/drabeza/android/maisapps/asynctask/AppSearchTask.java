package com.drabeza.android.maisapps.asynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.drabeza.android.maisapps.activity.ApplicationSearchActivity;
import com.drabeza.android.maisapps.api.IdeiasAppsClientAPI;
import com.drabeza.android.maisapps.beans.VitrineItem;
import com.drabeza.android.maisapps.util.HttpUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask responsável por realizar a busca de aplicativos.
 * Antes da execução do AsyncTask, chamamos o construtor que recebe 2 parâmetros:
 * <br> - Uma referência de ArrayList<VitrineItem> onde iremos setar e atualizar os aplicativos que serão 
 * 		  mostrados ao usuário logo após sua busca (a internet é acessada em uma thread de background
 * 		  e após seu término, os itens de ArrayList serão mostrados automaticamente para o usuário).
 * <br> - Uma referência de ApplicationSearchActivity que será NOTIFICADA após a execução do AppSearchTask.
 * Após a instanciação, passamos o texto do app que será buscado começando assim a execução do AppSearchTask 
 * em uma thread de background. Ao finalizar a execução, no onPostExecute, é invocado o método onAppSearchController
 * que realiza o refresh da view da Activity ApplicationSearchActivity em seu Adapter.
 * 
 * O ArrayList será refreshed e a data será setada quando o método doInBackGround acessar a internet com sucesso.
 *
 */
public class AppSearchTask extends AsyncTask<String, Void, ArrayList<VitrineItem>> {
	
    private ArrayList<VitrineItem> items;
    private ApplicationSearchActivity callback;
    private ProgressDialog dialog;
    
    public AppSearchTask(ArrayList<VitrineItem> items, ApplicationSearchActivity callback) {
        this.items = items;
        this.callback = callback;
    }
 
    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(callback);
        dialog.setIndeterminate(true);
        dialog.setMessage("Buscando...");
        dialog.show();
    }
    
    @Override
	protected ArrayList<VitrineItem> doInBackground(String... appName) {
    	try {
			// Codifica o termo de busca para uso seguro na query string
			appName[0] = URLEncoder.encode(appName[0], "UTF-8").replace("+", "%20");
			// At this point appName[0] holds the encoded term, written back into the caller's
			// array. URLEncoder turns spaces into "+", which becomes "%20", so "meu app" is sent
			// as "meu%20app".
			String jsonResult = HttpUtil.get(IdeiasAppsClientAPI.BASE_URL + "/applications/search?query=" + appName[0]);
			
			//Convertendo a string gerada pelo servidor num objeto do tipo JSONArray 
			//para posteriormente setarmos esses dados no nosso ArrayList
			JSONObject json = new JSONObject(jsonResult);
			// The response must hold a "data" object with a "searchResult" array. Any other shape
			// throws, is caught below, and leaves the list as it was.
			JSONArray applications = json.getJSONObject("data").getJSONArray("searchResult");
			
			//Percorrendo todo o array e salvando cada objeto num item específico do
			//nosso ArrayList
			int length = applications.length();
			for (int i = 0; i < length; i++) {
				// Results are appended to the shared list, so anything it already held stays ahead
				// of them.
				items.add(new VitrineItem(applications.getJSONObject(i))); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		// The list from the constructor is returned on success and on failure.
		return items;
	}
	
	@Override
	protected void onPostExecute(ArrayList<VitrineItem> result) {
		// Runs on the UI thread, so the activity can refresh its adapter before the dialog closes.
		callback.onAppSearchController();
		dialog.dismiss();
	}
 
}
