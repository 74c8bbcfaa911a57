/*
 * Transport contract: send bytes, close outgoing connection, stop listening.
 */
package camada1;

public interface ITranporte extends Runnable{

	public  byte[] enviar(String ip, int porta, byte[] buffer, int length, boolean synchronous);
	public void solveConection();
	public void stopListenTo();
	
}
