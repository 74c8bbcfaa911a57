/*
 * Holds one protocol message: the constructor stores a version byte, a message counter, a message
 * type, an error flag, object and method identifiers, a length and a payload, and each getter
 * returns its field unchanged.
 */
package protocolos;

public class Mensagem {
	private byte versaoDoProtocolo;
	private byte contadorMSG;
	private byte tipoMSG;
	private byte isError;
	private String objectID;
	private String metodoID;
	private int lenght;
	private byte[] dados;

	public Mensagem(byte versaoDoProtocolo, byte contadorMSG, byte tipoMSG, byte isError, String objetoID, String metodoID,
			int lenght, byte dados[]) {

		this.versaoDoProtocolo = versaoDoProtocolo;
		this.contadorMSG = contadorMSG;
		this.tipoMSG = tipoMSG;
		this.isError = isError;
		this.metodoID = metodoID;
		// The length is stored as given and is not checked against the payload's size.
		this.lenght = lenght;
		// The payload array is kept by reference, so getDados returns the caller's own array and
		// changes made through either are seen by both.
		this.dados = dados;
		this.objectID = objetoID;
	}

	@Override
	public String toString() {
		StringBuffer retorno = new StringBuffer(this.dados.length * 100);

		return retorno.toString();
	}

	/**
	 * @return the versaoDoProtocolo
	 */
	public byte getVersaoDoProtocolo() {
		return versaoDoProtocolo;
	}

	/**
	 * @return the contadorMSG
	 */
	public byte getContadorMSG() {
		return contadorMSG;
	}

	/**
	 * @return the tipoMSG
	 */
	public byte getTipoMSG() {
		return tipoMSG;
	}

	/**
	 * @return the isError
	 */
	public byte getIsError() {
		return isError;
	}

	/**
	 * @return the objectID
	 */
	public String getObjectID() {
		return objectID;
	}

	/**
	 * @return the metodoID
	 */
	public String getMetodoID() {
		return metodoID;
	}

	/**
	 * @return the lenght
	 */
	public int getLenght() {
		return lenght;
	}

	/**
	 * @return the dados
	 */
	public byte[] getDados() {
		return dados;
	}

}
