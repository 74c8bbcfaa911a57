/*
 * TCP transport that uses a length-then-ack handshake in both directions: the sender writes a
 * four-byte length, waits for one acknowledgement byte, then writes the body. run listens on
 * portaIn and serves each accepted connection on its own thread. It passes invoke packets to the
 * distribution layer and sends back the reply that layer writes in place, using the same
 * handshake. enviar keeps one outgoing socket, reused while the destination stays the same, and
 * reads synchronous replies into a single buffer shared by all calls. stopListenTo ends listening
 * by clearing the flag that both loops check and closing the server socket.
 */
package camada1;

import camada2.IDistribuicao;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import protocolos.Protocolos;

import pelroVo.ServicoLog;

public class TransportadorTCP implements ITranporte{

	private int portaIn;
	private IDistribuicao camada2;
	/**
	 * Outgoing connection kept between enviar calls; it is replaced when the target changes and
	 * closed by solveConection.
	 */
	private Socket socketPermanente;
	private boolean ouvirConexoes = true;
	/**
	 * Reply buffer returned by every enviar call, so each call overwrites what the previous caller
	 * received.
	 */
	private byte[] bufferLeituraPermanente = new byte[Protocolos.TAMANHO_BUFFER];
	private ServerSocket welcomeSocket = null;
	
	public TransportadorTCP(int port, IDistribuicao mid){
		portaIn = port;
		camada2 = mid;
	}
	
	@Override
	public void run() {
		//Aguarda Conexoes
		try{
			welcomeSocket = new ServerSocket(portaIn);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//Uma falha ao aceitar conexoes encerra a escuta
		try{
			while(ouvirConexoes){
				Socket socketTemporario = welcomeSocket.accept();
				//Cada conexao eh atendida na sua propria thread, com o seu buffer, e fechada ao terminar
				new Thread(() -> {
					byte[] buffer = new byte[Protocolos.TAMANHO_BUFFER];
					try(socketTemporario){
						InputStream input = socketTemporario.getInputStream();
						OutputStream output = socketTemporario.getOutputStream();
						int parcial = 0;

						while(parcial>=0 && ouvirConexoes){
							parcial = 0;
							int total = 0;
							
							//LE O TAMANHO DA MENSAGEM
							input.read(buffer);
							total = Protocolos.byteArrayToInt(buffer);	
							
							// The ack byte tells the sender it may now write the body.
							output.write(1);
							
							//LE A MENSAGEM
							while (parcial<total && parcial>=0 && parcial<buffer.length){
								parcial += input.read(buffer, parcial, buffer.length-parcial);
							}	
							
							if(parcial >= 0){
								//INVOCAR
								if(buffer[2] == Protocolos.INVOKE){
									// beInvoked overwrites buffer with the reply and returns its
									// length. That length is announced first, and the reply is
									// written only after the caller's ack byte arrives.
									int lenght = camada2.beInvoked(buffer, socketTemporario.getInetAddress());
									output.write(Protocolos.intToByteArray(lenght));
									input.read();
									output.write(buffer, 0, lenght);
								}
								else if(buffer[2] == Protocolos.EVENT_OCCOUR){
									
									eventoOcorrido(buffer);
									
								}
							}
			
						}
					}catch(Exception e){
					}
				}).start();
			}
		}catch(Exception e){
			
		}
		
	}
	
	private void eventoOcorrido(byte[] buffer) {
	}

	public byte[] enviar(String ip, int porta, byte[] buffer, int length, boolean synchronous){
		boolean enviado = false;
		
		// The check compares against the numeric address text, so the socket is reused only for
		// the same ip string and port.
		if(socketPermanente == null || socketPermanente.isClosed() || !socketPermanente.getInetAddress().getHostAddress().equals(ip) || socketPermanente.getPort() != porta){
			if(socketPermanente != null && socketPermanente.isBound()){
				try {
					socketPermanente.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			try {
				socketPermanente = new Socket(ip, porta);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// If no socket could be opened, the loop is skipped and the call returns the shared buffer
		// unchanged.
		while(!enviado && socketPermanente != null){
			//TENTE ENVIAR
			try{
				OutputStream output = socketPermanente.getOutputStream();
				InputStream input = socketPermanente.getInputStream();
				output.write(Protocolos.intToByteArray(length));
				
				//AGUARDE OK
				input.read();
				output.write(buffer, 0, length);
				enviado = true;

				if(synchronous){
					int parcial = 0;
					int total = 0;
					//RECEBER RESPOSTA EM FORMATO DE PACOTE
					//ENVIAR BYTE OK
					input.read(bufferLeituraPermanente);
					output.write(1);
					total = Protocolos.byteArrayToInt(bufferLeituraPermanente);
					while (parcial<total && parcial>=0 && parcial<bufferLeituraPermanente.length){
						parcial += input.read(bufferLeituraPermanente, parcial, bufferLeituraPermanente.length-parcial);
					}			
				}
				
			} catch (UnknownHostException e) {
				if(ServicoLog.isLogging()) ServicoLog.newMessage(ServicoLog.WARNING,  "Faillure to stabilish conection at:" + ip + ":" + porta + " host is unnavaliable");
			} catch (IOException e) {
				if(ServicoLog.isLogging()) ServicoLog.newMessage(ServicoLog.WARNING,  "Faillure to stabilish conection at:" + ip + ":" + porta);
				//A conexao morta nao e tentada de novo: e fechada, e a proxima chamada abre outra
				solveConection();
				break;
			}
		}
		return bufferLeituraPermanente;
	}

	@Override
	public void solveConection() {
		try {
			if(socketPermanente != null) socketPermanente.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopListenTo() {
		// Closing the server socket makes a blocked accept throw, which ends run; connection
		// threads stop at their next loop check.
		ouvirConexoes = false;
		try {
			if(welcomeSocket != null) welcomeSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	
	
	
}
