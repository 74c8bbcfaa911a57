package pelroVo;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Implementacao de um servico de log. Classe estatica publica.
 */
public class ServicoLog {
	private static FileHandler fh;

	private static Logger logger;

	private static boolean logging = false;

	public static final int SEVERE = 0;

	public static final int WARNING = 1;

	public static final int INFO = 2;

	public static final int CONFIG = 3;

	public static final int FINE = 4;

	/* startServicoLog - Inicializa o servico de log. Recebe como parametro o caminho do arquivo que ira armazenar os dados do log */
	public static void startServicoLog(String arquivo) {
		try {
			fh = new FileHandler(arquivo, true);
			fh.setLevel(Level.ALL);
			logger = Logger.getLogger("");
			logger.removeHandler(logger.getHandlers()[0]);
			logger.addHandler(fh);
			logger.setLevel(Level.ALL);
			logging = true;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* newMessage - Armazena uma nova mensagem no servico de log. Recebe como parametro o level de log e a propria mensagem a ser gravada */
	public static void newMessage(int level, String message){
		
		if(level == SEVERE)
			logger.severe(message);
		else if(level == WARNING)
			logger.warning(message);
		else if(level == INFO)
			logger.info(message);
		else if(level == CONFIG)
			logger.config(message);
		else if(level == FINE)
			logger.fine(message);
	}

	public static boolean isLogging() {
		return logging;
	}

	public static void main(String[] args) {
	}
}
