package processing.test.banctestandroid;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;

import java.util.ArrayList;

import ketai.net.bluetooth.KetaiBluetooth;
import ketai.sensors.KetaiSensor;

import processing.core.PApplet;

public class BancTestAndroid extends PApplet {

KetaiBluetooth BT;
float InstDiameter;
String MsgBT;
int TAILLE1;
int TAILLE2;
int TAILLE3;
float altitude;
float arcradius;
ToneGenerator beep;
int bigradius;
int boucle;
float centaineradius;
int coef;
ArrayList<String> connected;
int cx;
int cxb;
int cy;
int cyb;
ArrayList<String> devices;
int ep_trait1;
int ep_trait2;
int ep_trait3;
int haut_trait1;
int haut_trait2;
int haut_trait3;
float hoursRadius;
float incidence;
float inclinaison;
int index;
float indexradius;
UsbManager mUsbManager;
float minutesRadius;
float originealt;
float originebadin;
float ratio;
float ratio4;
float reduc;
float reticule_radius;
float secondsRadius;
KetaiSensor sensor;
float uniteradius;
float varioradius;
float vitesse;
float vitradius;
// Codes couleur utilisés par colore()
final int ROUGE = 1;
final int ORANGE = 2;
final int BLEU = 3;
final int VERT = 4;
final int BLANC = 5;
final int NOIR = 6;
final int JAUNE = 7;
final int GRIS = 8;
final int GRISCLAIR = 9;
int AIG = ROUGE;
int BLACK = color(50, 50, 50);
int RED = color(255, 0, 0);
int YELLOW = color(255, 255, 0);
int GREEN = color(0, 255, 0);
int BLUE = color(0, 0, 255);
int PURPLE = color(255, 0, 255);
int CYAN = color(0, 255, 255);
int WHITE = color(255, 255, 255);
int FREQ = 100;
boolean BEEP = true;
boolean CONNECT = false;
int COUL_FOND = 0;
int FPS = 50;
int DECALAGE_MARQUE = 160;
int PAS = 1;
float HAUT_RET = 75.0f;
int INCLINAISON = 60;
int MAX_PAGES = 1;
int ENTOURAGE = 20;
int COUL_ENTOUR = 150;
int FOND = 0;
int INTERSLIDER = 40;
int EPAISLIDER = 50;
int INDEXSLIDER = 10;
int UNITE_BADIN = 0;
int PAS_BADIN_G = 50;
int PAS_BADIN_P = 10;
int ANGLE_DEBUT_VITESSE = 0;
int MAX_ANGLE_VITESSE = 300;
int MAX_VITESSE = 300;
int MIN_VOLETS = 80;
int MAX_VOLETS = 140;
int MIN_VNO = 200;
int MAX_VNO = 260;
int MIN_LISSE = 90;
int MAX_LISSE = 200;
int VNE = 260;
int PAS_BAD = 10;
int MAX_BAD = 300;
int CMD_BADIN = 0;
int ANGLE_DEBUT_ALTI = 180;
int UNITE_ALTI = 0;
int PAS_ALTI = 100;
int MAX_ALTI = 10000;
int CMD_ALTI = 0;
boolean START = false;
boolean NUMERIQUE = false;
float MAX_VAR = 20.0f;
float PAS_VARIO = 0.1f;
int MAX_ECHELLE_VARIO = 10;
int NB_ECHELLE_VARIO = 3;
int UNITE_VARIO = 0;
int shakehand = 0;
int old = 0;
int old_mil = 0;
int[] inst = new int[50];
boolean flag = false;
int event = 0;
int X1 = 0;
int X2 = 0;
int Y1 = 0;
int Y2 = 0;
float Vbat = 0.0f;
String intitule = "";
int[] cX = new int[50];
int[] cY = new int[50];
int[] cXBM = new int[20];
int[] cYBM = new int[20];
int QNH = 1018;
int cons_alti = 0;
int old_sec = 0;
int cumul_sec = 0;
int cumul_min = 0;
int cumul_heu = 0;
int cons_badin = 0;
float cons_vario = 0.0f;
float Vz = 10.0f;
int[] cXI = new int[20];
int[] cYI = new int[20];
int[] cXB = new int[40];
int[] cYB = new int[40];
int[] action = new int[40];
boolean[] But_valide = new boolean[40];
int page = 0;

public void setup() 
{ 
  orientation (LANDSCAPE);
  frameRate(FPS);
  // On démarre les capteurs 
  sensor = new KetaiSensor(this);
  sensor.start();
  // on calcule les dimensions
  dimensions();
  // On initialise les instruments de bord
  init_inst();
  // On calcule le cercle servant à cacher le fond des instruments
  InstDiameter=bigradius*1.85f;
  reticule_radius=bigradius*0.85f;
  strokeCap(SQUARE);       // Extrémités de traits carrées
  colorMode(RGB);          // Configure the colors
  textFont(createFont("andalemo.ttf", 36));
  colorMode(RGB, 255);
  background(COUL_FOND);   // Fond de l'écran
  // These sizes go through reduction(), so they depend on dimensions() having already run.
  TAILLE1=reduction(70);
  TAILLE2=reduction(50);
  TAILLE3=reduction(35);
  DECALAGE_MARQUE=reduction(140);
  HAUT_RET=reduction(75);
  ENTOURAGE=reduction(10);
  INTERSLIDER=reduction(35);
  EPAISLIDER=reduction(45);
  INDEXSLIDER=reduction(10);
  MsgBT="0";
  beep = new ToneGenerator(AudioManager.STREAM_SYSTEM, 500);                                // On initialise le beeper
  BT.start();
} 


/**
 * Page events are handled before drawing, so a page change clears the screen before the new
 * instruments appear.
 */
public void draw() {
  // On traite la gestion de l'écran qui a été lancée par la classe Event
  if (event>0) traiter_event();
  // At the target 50 fps this runs once per second; a slower frame rate stretches the interval.
  if ((frameCount%FPS)==0) BT_connexion();    // Une fois par seconde on vérifie l'état de la connexion BT et on ajuste
    if (page==0){
      // batterie() draws relative to cx, cy. At this point those still hold the centre of the last
      // instrument drawn in the previous frame, the right-hand one; on the first frame they are 0.
      batterie();
      alti(0);
      vario(1);
    }
    else {
      batterie();      
      badin(0);
      horloge(1);
    }
}


public void aff_inst(int index) {
  // Codes other than 0..3 draw nothing.
  switch (inst[index]) {
    case 0 :
      horloge(index);
      break;

    case 1 :
      alti(index);
      break;
    case 2 :
      badin(index);
      break;
    case 3 :
      vario(index);
      break;
  }
}


/**
 * The long needle turns once per 1000 of val and the short one once per 10000. With
 * ANGLE_DEBUT_ALTI at 180, zero is at the bottom of the dial. For val 2500 the long hand points up
 * and the short hand is a quarter turn clockwise from the bottom.
 */
public void alti(int position) {
  float val;
  switch (UNITE_ALTI) {
    //Feet x100
    case 0 : 
      intitule="Altitude\nfeet x 100";
      val=altitude;
      break;
      // Meter x 100 (QNH STD)  
    case 1:
      intitule="Altitude\nmeters x 100";
      val=altitude;
      break;
      // Flight Level (QFE STD)  
    case 2:
      intitule="Altitude\nFL 1013";
      val=altitude;
      break;
    default:
      // Correction d'altitude en fonction du QNH (28 feet par hPa d'écart au QNH standard)
      val=(altitude+((QNH-1013)*28))*3.28084f;  // On travaille en mètre et on convertit en pieds
      break;
  }

  uniteradius=bigradius*0.7f;                                        // de Diameter utile 
  centaineradius=bigradius*0.45f;
  // Gestion de l'origine d'incrémentation
  if (ANGLE_DEBUT_ALTI==180) {
    originealt=-PI/2;
  }
  else {
    originealt=+PI/2;
  }

  // On convertit notre altitude en angle - l'angle de départ
  float map_feet=map(val%1000,0,1000,0,TWO_PI)-originealt;                              // CADRAN INFERIEUR
  float map_QFE=map(val/10,0,1000,0,TWO_PI)-originealt;

  // Définition du centre
  cx=cX[position];                                    // Centre de l'instrument x
  cy=cY[position];
  colerette(position); 
  alti_reticules(position);
  aff_qnh();
  aff_cons_alt();
  aff_alt(val);
  // AFFICHAGE-----------------------------------------------
  // Les aiguilles
  colore(AIG, 'S');
  // tracé des 2 aiguilles
  aiguilles(map_feet, uniteradius, 0, reduction(15));
  aiguilles(map_QFE, centaineradius, 0, reduction(25));
}

public void alti_reticules(int position) {
  haut_trait1=reduction(30);
  haut_trait2=reduction(50);
  ep_trait1=reduction(3);
  ep_trait2=reduction(6);
   // ---------------------   Les traits  et les nombres
  colore(BLANC, 'S');
  // tracé des traits extérieurs (1 sur 10)
  reticule(ANGLE_DEBUT_ALTI, 360, 100, reticule_radius, reticule_radius-haut_trait1, ep_trait1);
  // tracé des traits moyens (1 sur 5)
  reticule(ANGLE_DEBUT_ALTI, 360, 20, reticule_radius, reticule_radius-haut_trait2, ep_trait1);
  // tracé des traits intérieurs (1 sur 2)
  reticule(ANGLE_DEBUT_ALTI, 360, 10, reticule_radius, reticule_radius-haut_trait2, ep_trait2);
  //affichage des nombres
  fill(255, 255, 255);
  // Ten labels 0..9, 36° apart, starting at the bottom. Label n marks n×100 of val on the long
  // hand.
  nombres(cx, cy, uniteradius, TAILLE1, 10, ANGLE_DEBUT_ALTI, 360, 0, 1, 0);
  //Cache central des aiguilles
  cache_axes(cx, cy);
  if (position==0) 
    // Marque + nature de l'instrument + Type de taille (0=grand, 1 petit, 2 centré)
    marque(cx, cy+DECALAGE_MARQUE, TAILLE2, intitule, 0);
}

public void aff_qnh() {
  strokeWeight(reduction(5));
  textSize(reduction(80));
  textAlign(RIGHT, CENTER);
  if (UNITE_ALTI==2) {
    colore(ORANGE, 'S');
    fill(NOIR);
    rect(cx+reduction(200), cy-reduction(45), reduction(200), reduction(90), reduction(5));
    colore(ORANGE, 'F');
    text("1013", cx+reduction(390), cy);
  }
  else {
    colore(BLANC, 'S');
    noFill();
    rect(cx+reduction(200), cy-reduction(45), reduction(200), reduction(90), reduction(5));
    colore(BLANC, 'F');
    text(str(QNH), cx+reduction(390), cy);
  }
}

public void aff_alt(float val) {
  strokeWeight(reduction(10));
  textSize(reduction(130));
  textAlign(CENTER, CENTER);
  // Visualisation de l'altitude numérique
  colore(BLANC, 'S');
  fill(NOIR);
  if (UNITE_ALTI==2) {
    rect(cx-reduction(200), cy+reduction(200), reduction(400), reduction(160), reduction(20));
    colore(BLANC, 'F');
    // The cast applies to val+50, so the integer division rounds to the nearest hundred: 3460
    // shows 35.
    text(str((int) (val+50)/100), cx, cy+reduction(200+80));
  }
  else {
    rect(cx, cy+reduction(200+30), reduction(200), reduction(100), reduction(20));
    rect(cx-reduction(200), cy+reduction(200), reduction(230), reduction(160), reduction(20));
    noStroke();
    rect(cx+10, cy+reduction(200+35), reduction(30), reduction(100), reduction(20));
    colore(BLANC, 'F');
    // Hundreds are shown in three digits and the remainder in two smaller digits: 3460 shows "034"
    // and "60".
    text(nf((int) (val/100), 3), cx-reduction(85), cy+reduction(200+80));
    textSize(reduction(80));
    text(nf((int) (val%100), 2), cx+reduction(110), cy+reduction(200+80));
  }
}

public void aff_cons_alt() {
  strokeWeight(reduction(5));
  textSize(reduction(80));
  textAlign(RIGHT, CENTER);
  colore(ROUGE, 'S');
  fill(NOIR);
  rect(cx-reduction(350), cy-reduction(45), reduction(200), reduction(90), reduction(5));
  colore(ROUGE, 'F');
  text(cons_alti, cx-reduction(160), cy);
}


/**
 * shakehand counts calls since the last received message. After six calls with no data the link to
 * "BANC" is dropped, and the next call reconnects it because the device is still paired but no
 * longer connected. AIG, the altimeter needle colour, is white only while "BANC" is connected.
 */
public void BT_connexion() {
  shakehand++;
  connected = BT.getConnectedDeviceNames();
  devices = BT.getPairedDeviceNames();
  if (devices.contains("BANC") && ! connected.contains("BANC")) {                            // Si le banc est dans la liste des équipements appairés mais pas connectés
    BT.connectToDeviceByName("BANC");                                                        // on se connecte au banc 
    delay(10);
  }
  // Dans le cas où le banc est appairé mais que l'on n'a pas de confirmation sur le port série 
  // on déconnecte le BT et on relance le test.
  if (devices.contains("BANC") && (shakehand>5)) {
    shakehand=0;
    BT.disconnectDevice("BANC");
  }
  // Affichage de l'état de connexion
  if (connected.size()>0) CONNECT=true;
  else CONNECT=false;                                    // on affiche l'état de la connexion Bluetooth par la couleur des aiguilles de l'altimètre
  if (connected.contains("BANC")) AIG=BLANC;
  else AIG=ROUGE;  
}

/**
 * Messages are "TAG/field/field/..." split on "/". DATA and CIBLE need at least 5 fields and CMD
 * 7. Vertical speed, battery voltage and the vario target arrive multiplied by 10, so
 * "DATA/1200/95/-15/124" gives Vz -1.5 and Vbat 12.4. Any message, even one with an unknown tag,
 * resets shakehand.
 */
public void onBluetoothDataEvent(String who, byte[] data) {
  // A chaque réception de données, le shakehand est mis à 0
  String[] Valeurs;
  Valeurs=(new String(data)).split("/");
  if (Valeurs[0].equals("DATA") && Valeurs.length>=5) {
    altitude=parseFloat(Valeurs[1]);
    vitesse=parseFloat(Valeurs[2]);
    Vz=parseFloat(Valeurs[3])/10;          // vertical speed (10 pour avoir le 1/10)
    Vbat=parseFloat(Valeurs[4])/10;        // (10 pour avoir le 1/10)
    }
  if (Valeurs[0].equals("CIBLE") && Valeurs.length>=5) {
    QNH=parseInt(Valeurs[1]);
    cons_alti=parseInt(Valeurs[2]);
    cons_vario=parseFloat(Valeurs[3])/10;          // vertical speed réelle en float
    cons_badin=parseInt(Valeurs[4]);
    }
  if (Valeurs[0].equals("CMD") && Valeurs.length>=7) {
    page=parseInt(Valeurs[1]);
    CMD_ALTI=parseInt(Valeurs[2]);
    CMD_BADIN=parseInt(Valeurs[3]);
    UNITE_ALTI=parseInt(Valeurs[4]);
    UNITE_VARIO=parseInt(Valeurs[5]);
    UNITE_BADIN=parseInt(Valeurs[6]);
    // The remote sends its own page number. Only 3 selects the airspeed/clock page here; every
    // other value selects altimeter/vario.
    if (page==3) {
      page=1;               // page badin / horloge
    }
    else {             
      page=0;               // page alti / vario
    }
  }
  shakehand=0;
}

public void BT_Transmit_consignes() {
  // Mirrors the CIBLE message parsed in onBluetoothDataEvent. The vario target goes out multiplied
  // by ten and truncated, so 1.5 becomes "15". CONNECT is true when any device is connected, and
  // nothing is queued while it is false.
  String buffer="CIBLE"+"/"+str(QNH)+"/"+str(cons_alti)+"/"+str((int)(cons_vario*10))+"/"+str(cons_badin)+"/"+"\n";
  byte[] byt = buffer.getBytes();

  // send it if the app is connected
  if (CONNECT) {
    BT.writeToDeviceName("BANC",  byt);
  }
}

public void BT_Transmit_commandes() {
  String buffer="CMD"+"/"+str(page)+"/"+str(CMD_ALTI)+"/"+str(CMD_BADIN)+"/"+str(UNITE_ALTI)+"/"+str(UNITE_VARIO)+"/"+str(UNITE_BADIN)+"/"+"\n";
  byte[] byt = buffer.getBytes();

  // send it if the app is connected
  if (CONNECT) {
    BT.writeToDeviceName("BANC",  byt);
  }
}

public void BT_envoi_shakehand() {
  String buffer="OK";
  byte[] byt = buffer.getBytes();

  // send it if the app is connected
  if (CONNECT) {
    BT.writeToDeviceName("BANC",  byt);
  }
}

/**
 * Runs before setup(), and setup() calls BT.start(), so the object has to exist by then.
 */
public void onCreate(Bundle savedInstanceState)
{
  super.onCreate(savedInstanceState);
  BT = new KetaiBluetooth(this);
}
// On appelle onActivityResult pour activer le Bluetooth
public void onActivityResult(int requestCode, int resultCode, Intent data)
{
  BT.onActivityResult(requestCode, resultCode, data);
}

public void badin(int position) {
  switch (UNITE_BADIN) {
    case 0 :
      intitule="Air speed\nKnots";
      break;
    case 1 :
      intitule="Air speed\nkm/H";
      break;
    case 2 :
      intitule="Air speed\nMpH";
      break;
  }
  // map_bad is degrees per speed unit, which is 1 here. With ANGLE_DEBUT_VITESSE at 0, zero is at
  // 12 o'clock and a speed of 90 points to 3 o'clock. Speed is not clamped, so above 300 the
  // needle goes past the last tick.
  float map_bad=map(1, 0, MAX_VITESSE, 0, MAX_ANGLE_VITESSE);                              // angle en degrés pour une unité de vitesse
  vitradius=bigradius*0.65f;                                        // de Diameter utile 
  arcradius=bigradius*2*0.85f;                                        // le premier 2 est le diamètre, le second 0.85 est le rayon

  // Gestion de l'origine d'incrémentation
  originebadin=-PI/2-radians(-ANGLE_DEBUT_VITESSE);
  float angle=vitesse*radians(map_bad)+originebadin;

  cx=cX[position];                                    // Centre de l'instrument x
  cy=cY[position];
  colerette(position); 

  // ---------------------   Les traits  et les nombres
  colore(BLANC, 'S');
  // tracé des petits traits
  reticule(ANGLE_DEBUT_VITESSE, MAX_ANGLE_VITESSE, MAX_VITESSE/PAS_BADIN_P, reticule_radius, reticule_radius-reduction(80), reduction(4));
  // tracé des grands traits
  reticule(ANGLE_DEBUT_VITESSE, MAX_ANGLE_VITESSE, MAX_VITESSE/PAS_BADIN_G, reticule_radius, reticule_radius-reduction(110), reduction(10));
  // Seven labels, 0, 50 … 300, placed 50° apart.
  int nb=(MAX_VITESSE/PAS_BADIN_G)+1;
  fill(255, 255, 255);
  nombres(cx, cy, 0.85f*vitradius, TAILLE1, nb, ANGLE_DEBUT_VITESSE, ANGLE_DEBUT_VITESSE+MAX_ANGLE_VITESSE, 0, PAS_BADIN_G, map_bad*(PAS_BADIN_G));
  //Cache central des aiguilles
  cache_axes(cx, cy);

  // Must run before aff_bad(), which overwrites the shared intitule with the speed text.
  marque(cx, cy+DECALAGE_MARQUE, TAILLE2, intitule, 0);
  aff_bad();
  aff_cons_bad();
  colore(BLANC, 'S');
  aiguilles(angle, vitradius, 0, reduction(20));
}

public void aff_bad() {
  strokeWeight(reduction(5));
  textSize(reduction(80));
  textAlign(RIGHT, CENTER);
  // Visualisation de la vitesse numérique
  colore(BLANC, 'S');
  fill(NOIR);
  rect(cx+reduction(110), cy-reduction(75), reduction(200), reduction(90), reduction(5));
  colore(BLANC, 'F');
  intitule=nf(vitesse, 4, 0);
  text(intitule, cx+reduction(300), cy-reduction(30));
}

public void aff_cons_bad() {
  strokeWeight(reduction(5));
  textSize(reduction(80));
  textAlign(RIGHT, CENTER);
  colore(ROUGE, 'S');
  fill(NOIR);
  rect(cx-reduction(320), cy-reduction(75), reduction(200), reduction(90), reduction(5));
  colore(ROUGE, 'F');
  text(cons_badin, cx-reduction(130), cy-reduction(30));
}

public void batterie() {
  strokeWeight(reduction(5));
  textSize(reduction(80));
  textAlign(RIGHT, CENTER);
  // Visualisation de la tension batterie
  fill(NOIR);
  rect(cx+reduction(320), cy-reduction(510), reduction(200), reduction(95), reduction(5));
  colore(BLANC, 'F');
  text(nf(Vbat, 2, 1), cx+reduction(520), cy-reduction(465));
}

// Calcul des dimensions et des centres des 2 instruments
public void dimensions() {
  // Each instrument gets half the width or the full height, whichever is smaller. On 1920x1080:
  // mini 960, bigradius 480, centres (480,540) and (1440,540).
  int mini=min(width/2, height);
  int marge=(width-mini)/4;
  reduc=mini/1080.0f;                 // facteur d'échelle par rapport à un écran de 1080
  ratio=0.35f;
  ratio4=0.54f;
  bigradius=mini/2;
  cX[0]=width/4;
  cY[0]=cY[1]=height/2;
  cX[1]=width*3/4;
}

public void touchStarted() {
  X1=mouseX;
  Y1=mouseY;
}

// Gestion des glissements : horizontal = changement de page, vertical = réglage des consignes
public void touchEnded() {
  X2=mouseX;
  Y2=mouseY;
  if (abs(X1-X2)>=width/4 || abs(Y1-Y2)>=height/8) {
    // Un long glissement vertical multiplie le pas par 10
    if (abs(Y1-Y2)<height/2) coef=1;
    else coef=10;
    if (abs(X1-X2)>abs(Y1-Y2)) {
      if (X1>X2) event=2;
      if (X1<X2) event=3;
    }
    else {
      if (X1<width/4) {
        if (page==0) {
          if (Y1<Y2) cons_alti-=PAS_ALTI*coef;
          if (Y1>Y2) cons_alti+=PAS_ALTI*coef;
          // The altitude target stays within 0..MAX_ALTI, moving by 100, or by 1000 on a long
          // swipe.
          if (cons_alti<0) cons_alti=0;
          if (cons_alti>MAX_ALTI) cons_alti=MAX_ALTI;
        }
        else {
          if (Y1<Y2) cons_badin-=PAS_BAD*coef;
          if (Y1>Y2) cons_badin+=PAS_BAD*coef;
          if (cons_badin<0) cons_badin=0;
          if (cons_badin>MAX_BAD) cons_badin=MAX_BAD;
        }
      }
      // A swipe starting exactly on width/4, width/2 or width*3/4 matches no zone. QNH moves by 1
      // whatever coef is, and has no bounds.
      if (X1>width/4 && X1<width/2 && page==0) {
        if (Y1<Y2) QNH--;
        if (Y1>Y2) QNH++;
      }
      if (X1>width/2 && X1<width*3/4 && page==0) {
        if (Y1<Y2) cons_vario-=PAS_VARIO*coef;
        if (Y1>Y2) cons_vario+=PAS_VARIO*coef;
        if (cons_vario<-MAX_VAR) cons_vario=-MAX_VAR;
        if (cons_vario>MAX_VAR) cons_vario=MAX_VAR;
      }
      if (X1>width/2 && X1<width && page!=0) {
        if (Y1<Y2) NUMERIQUE=true;
        else NUMERIQUE=false;
      }
      // Targets are sent after every vertical swipe, even when none changed.
      BT_Transmit_consignes();
    }
  }
}

// Appui au centre d'un instrument : changement d'unité, marche/arrêt ou remise à zéro du chronomètre
public void mousePressed() {
  // zone is a half-width: a tap must land within reduction(50) of an instrument centre at width/4
  // or width*3/4 and height/2, which match cX and cY. Altitude and airspeed units cycle through
  // 0..2, vario units through 0..1.
  int zone=reduction(50);
  if (page==0 && abs(mouseX-width/4)<zone && abs(mouseY-height/2)<zone) {
    UNITE_ALTI++;
    UNITE_ALTI%=3;
  }
  else if (page==0 && abs(mouseX-width*3/4)<zone && abs(mouseY-height/2)<zone) {
    UNITE_VARIO++;
    UNITE_VARIO%=2;
  }
  else if (page==1 && abs(mouseX-width/4)<zone && abs(mouseY-height/2)<zone) {
    UNITE_BADIN++;
    UNITE_BADIN%=3;
  }
  else if (page==1 && abs(mouseX-width*3/4)<zone && abs(mouseY-height/2)<zone) {
    START=!START;
  }
  else if (page==1 && abs(mouseX-width*3/4)<zone && abs(mouseY-height/4)<zone && !START) {
    cumul_heu=0;
    cumul_min=0;
    cumul_sec=0;
    beep.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL, 100);
  }
  // Commands are sent on every press, including presses that hit no zone.
  BT_Transmit_commandes();
}

// Changement de page demandé par un glissement horizontal
public void traiter_event() {
  // Event 2 moves forward and event 3 back, with page kept in 0..MAX_PAGES. The background is
  // cleared so the old dials do not remain.
  switch (event) {
    case 2 :
      page++;
      flag=false;
      background(COUL_FOND);
      if (page==MAX_PAGES+1) page=MAX_PAGES;
      break;
    case 3 :
      page--;
      flag=false;
      background(COUL_FOND);
      if (page==-1) page=0;
      break;
  }
  event=0;
  BT_Transmit_commandes();
}

public void horloge(int position) {
  int offset=reduction(220);
  // Appui à deux doigts : remise à zéro du chronomètre arrêté
  if (touches.length==2 && page==1 && !START) {
    cumul_heu=0;
    cumul_min=0;
    cumul_sec=0;
    beep.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL, 100);
  }
  intitule="";
  secondsRadius=bigradius*0.78f;
  minutesRadius=bigradius*0.7f;
  hoursRadius=bigradius*0.4f;
  // Angles de l'heure courante
  float s=map(second(), 0, 60, 0, TWO_PI)-HALF_PI;
  float m=map(minute()+norm(second(), 0, 60), 0, 60, 0, TWO_PI)-HALF_PI;
  // The hour hand makes two turns per day, a 12-hour dial: 15:30 gives 15.5/24 of 4π, the 3:30
  // position. Subtracting HALF_PI puts zero at 12 o'clock.
  float h=map(hour()+norm(minute(), 0, 60), 0, 24, 0, TWO_PI*2)-HALF_PI;
  // Angles du chronomètre
  float sec=map(cumul_sec, 0, 60, 0, TWO_PI)-HALF_PI;
  float min=map(cumul_min, 0, 60, 0, TWO_PI)-HALF_PI;
  float heu=map(cumul_heu, 0, 24, 0, TWO_PI*2)-HALF_PI;
  // One second is added each time the wall-clock second changes while START is true, so draw()
  // must run at least once a second. Hours keep counting past 24.
  if (START && second()!=old_sec) {
    old_sec=second();
    cumul_sec++;
    if (cumul_sec==60) {
      cumul_min++;
      cumul_sec=0;
    }
    if (cumul_min==60) {
      cumul_heu++;
      cumul_min=0;
    }
  }
  cx=cX[position];
  cy=cY[position];
  colerette(position);
  textAlign(CENTER, CENTER);
  textSize(TAILLE1);
  if (NUMERIQUE) {
    colore(BLANC, 'S');
    rect(cx-reduction(200), cy+reduction(200), reduction(400), reduction(100), reduction(20));
    if (START) colore(JAUNE, 'F');
    else colore(ORANGE, 'F');
    // Adding HALF_PI back undoes the offset. heu+HALF_PI equals cumul_heu×30°, and minutes and
    // seconds are 6° each, so these divisions give back the counters.
    String texte=nf(degrees(HALF_PI+heu)/30, 2, 0)+":"+nf(degrees(HALF_PI+min)/6, 2, 0)+":"+nf(degrees(HALF_PI+sec)/6, 2, 0);
    text(texte, cx, cy+reduction(250));
  }
  else {
    mini_cadran(offset, 0, sec, true);
    mini_cadran(0, offset, min, true);
    mini_cadran(-offset, 0, heu, false);
  }
  colore(ROUGE, 'S');
  aiguilles(s, secondsRadius, 0, reduction(3));
  colore(BLANC, 'S');
  aiguilles(m, minutesRadius, 0, reduction(5));
  colore(BLANC, 'S');
  aiguilles(h, hoursRadius, 0, reduction(15));
  colore(BLANC, 'S');
  reticule(0, 360, 60, reticule_radius, reticule_radius-reduction(20), reduction(5));
  reticule(0, 360, 12, reticule_radius, reticule_radius-reduction(30), reduction(30));
  colore(BLANC, 'F');
  nombres(cx, cy, minutesRadius, TAILLE1, 12, 30, 360, 1, 1, 0);
  cache_axes(cx, cy);
  if (position==0) marque(cx, cy-DECALAGE_MARQUE, TAILLE2, intitule, 0);
}

// Petit cadran décalé de (x, y) par rapport au centre de l'instrument
public void mini_cadran(int x, int y, float val, boolean type) {
  colore(NOIR, 'F');
  colore(GRISCLAIR, 'S');
  strokeWeight(reduction(10));
  translate(x, y);
  ellipse(cx, cy, reduction(250), reduction(250));
  if (type) reticule(0, 360, 60, reduction(120), reduction(100), reduction(3));
  reticule(0, 360, 12, reduction(120), reduction(90), reduction(5));
  colore(BLANC, 'S');
  aiguilles(val, reduction(100), reduction(50), reduction(4));
  if (START) colore(JAUNE, 'F');
  else colore(ORANGE, 'F');
  String texte;
  if (type) texte=nf(degrees(HALF_PI+val)/6, 2, 0);
  else texte=nf(degrees(HALF_PI+val)/30, 2, 0);
  text(texte, cx, cy);
  translate(-x, -y);
}

/**
 * Shares are percentages. The colour at 100 is painted over the whole bar and then marked -1. In
 * the red and green cases the other two are drawn over it from the start, larger first, so the
 * smaller one stays visible.
 */
public void slider(int x, int y, char sens, int rouge, int jaune, int vert, int lg, float val) {
  int x1=x;
  int y1=y;
  if (sens=='V') y1=y-lg;
  else x1=x+lg;
  strokeCap(SQUARE);
  strokeWeight(EPAISLIDER);
  // La couleur à 100 % sert de fond
  if (rouge==100) {
    colore(ROUGE, 'S');
    rouge=-1;
  }
  else if (jaune==100) {
    colore(ORANGE, 'S');
    jaune=-1;
  }
  else {
    colore(VERT, 'S');
    vert=-1;
  }
  line(x, y, x1, y1);
  if (rouge==-1) {
    if (vert>jaune) {
      colore(VERT, 'S');
      trait_ratio(x, y, x1, y1, vert);
      colore(ORANGE, 'S');
      trait_ratio(x, y, x1, y1, jaune);
    }
    else {
      colore(ORANGE, 'S');
      trait_ratio(x, y, x1, y1, jaune);
      colore(VERT, 'S');
      trait_ratio(x, y, x1, y1, vert);
    }
  }
  if (vert==-1) {
    if (rouge>jaune) {
      colore(ROUGE, 'S');
      trait_ratio(x, y, x1, y1, rouge);
      colore(ORANGE, 'S');
      trait_ratio(x, y, x1, y1, jaune);
    }
    else {
      colore(ORANGE, 'S');
      trait_ratio(x, y, x1, y1, jaune);
      colore(ROUGE, 'S');
      trait_ratio(x, y, x1, y1, rouge);
    }
  }
  if (jaune==-1) {
    if (vert>rouge) {
      colore(VERT, 'S');
      trait_ratio(x, y, x1, y1, vert);
      colore(ROUGE, 'S');
      trait_ratio(x, y, x1, y1, rouge);
    }
    else {
      colore(ROUGE, 'S');
      trait_ratio(x, y, x1, y1, rouge);
      colore(VERT, 'S');
      trait_ratio(x, y, x1, y1, vert);
    }
  }
  // Index de la valeur
  int demi=INDEXSLIDER/2;
  strokeCap(ROUND);
  strokeWeight(10);
  colore(BLANC, 'S');
  if (sens=='V') {
    y1=y-parseInt(lg*val/100);
    line(x-demi, y1, x+demi, y1);
  }
  else {
    x1=x+parseInt(lg*val/100);
    line(x1, y1-demi, x1, y1+demi);
  }
}

// Trace le segment (x, y)-(x1, y1) sur pourcent % de sa longueur
public void trait_ratio(int x, int y, int x1, int y1, int pourcent) {
  float x2;
  // Integer arithmetic: from x 100 to x1 300 at 25 %, the segment ends at 150.
  if (x1-x!=0) x2=(x1-x)*pourcent/100+x;
  else x2=x1;
  float y2;
  if (y1-y!=0) y2=(y1-y)*pourcent/100+y;
  else y2=y1;
  line(x, y, parseInt(x2), parseInt(y2));
}

public void entourage(int x, int y, int taille, int nb, char sens, String texte, int cadre) {
  textSize(TAILLE2);
  textAlign(CENTER, CENTER);
  colore(BLANC, 'F');
  int x0;
  int y0;
  int larg;
  int haut;
  if (sens=='V') {
    x0=x-INTERSLIDER;
    y0=y+20;
    larg=INTERSLIDER*nb;
    haut=-taille-30;
    text(texte, larg/2+x0, y0+haut);
  }
  else {
    x0=x-5;
    y0=y-INTERSLIDER/2;
    larg=taille+10;
    haut=INTERSLIDER/2+INTERSLIDER*(nb+1);
    text(texte, larg/2+x0, y0-EPAISLIDER/4);
  }
  if (cadre==1) {
    colore(BLANC, 'S');
    noFill();
    strokeWeight(1);
    rect(x0, y0, larg, haut, 5);
  }
}

public void slider_fin(int x, int y, char sens, int rouge, int jaune, int vert, int lg, float val, int coul, int max) {
  colore(NOIR, 'S');
  colore(GRISCLAIR, 'F');
  strokeWeight(2);
  if (sens=='H') rect(x, y, lg, EPAISLIDER);
  else rect(x, y, EPAISLIDER, -lg);
  // Remplissage proportionnel à la valeur
  colore(coul, 'F');
  // The fill is capped at the full length when val exceeds 100.
  if (sens=='H') rect(x, y, min(lg*val/100, lg), EPAISLIDER);
  else rect(x, y, EPAISLIDER, max(-lg*val/100, -lg));
  // Repères des seuils
  colore(BLANC, 'S');
  if (sens=='V') {
    int y1;
    // A threshold of 0 or 100 gets no mark.
    if (rouge!=100 && rouge!=0) {
      y1=y-lg*rouge/100;
      line(x, y1, EPAISLIDER+x, y1);
    }
    if (jaune!=100 && jaune!=0) {
      y1=y-lg*jaune/100;
      line(x, y1, EPAISLIDER+x, y1);
    }
    if (vert!=100 && vert!=0) {
      y1=y-lg*vert/100;
      line(x, y1, EPAISLIDER+x, y1);
    }
  }
  else {
    int x1;
    if (rouge!=100 && rouge!=0) {
      x1=x+lg*rouge/100;
      line(x1, y, x1, EPAISLIDER+y);
    }
    if (jaune!=100 && jaune!=0) {
      x1=x+lg*jaune/100;
      line(x1, y, x1, EPAISLIDER+y);
    }
    if (vert!=100 && vert!=0) {
      x1=x+lg*vert/100;
      line(x1, y, x1, EPAISLIDER+y);
    }
    colore(BLANC, 'F');
    textSize(EPAISLIDER*0.9f);
    textAlign(LEFT, TOP);
    String texte;
    // Above 10 the label is a whole number, otherwise it has one decimal: max 300 at 50 % shows
    // "150", max 5 at 50 % shows "2.5".
    if (max>10) texte=str(parseInt(max*val/100));
    else texte=nf(max*val/100, 1, 1);
    text(texte, x+lg+5, y+5);
  }
}

// Fonction transformant une dimension en bitmap en dimension réelle
public int calcul_position_X(int position, char sens, int taille) {
  int x=0;
  switch(position) {
    case 1 :
      x=cXBM[1]-taille/2;
      break;

    case 2 :
      x=cXBM[2]-taille/2;
      break;

    case 3 :
      x=cXBM[3]-taille/2;
      break;
  }

  return x;
}

// Fonction transformant une dimension en bitmap en dimension réelle
public int calcul_position_Y(int position, char sens, int taille) {
  int y=0;
  switch(position) {
    case 1 :
      y=cYBM[1];
      break;

    case 2 :
      y=cYBM[4];
      break;

    case 3 :
      y=cYBM[7];
      break;
  }

  return y;
}


public void vario(int position) {
  float map_vario;
  switch (UNITE_VARIO) {
    default :
      map_vario=10;
      intitule="Vertical speed\nm/S";
      break;
    case 1 :
      map_vario=5;
      intitule="Vertical speed\n100 feet per minute";
      break;
  }
  varioradius=bigradius*0.65f;
  indexradius=bigradius*1.3f;
  // Gestion de l'incidence de la vitesse verticale variométrique
  float map_vz=map(Vz, -20, 20, 0, radians(320));
  // Gestion de l'origine d'incrémentation
  float originevario=+radians(20);
  map_vz+=originevario;
  // Définition du centre
  cx=cX[position];                                    // Centre de l'instrument x
  cy=cY[position];
  colerette(position); 
  // ---------------------   Les traits  et les nombres
  colore(BLANC, 'S');
  // Starting at 110° and shifted by reticule()'s -90°, the ticks cover the same 20°..340° range as
  // the needle. With 40 steps there is one tick per unit of Vz.
  reticule(110, 320, 40, reticule_radius, reticule_radius-reduction(40), reduction(5));
  reticule(110, 320, 20, reticule_radius, reticule_radius-reduction(60), reduction(10));
  reticule(110, 320, 4, reticule_radius, reticule_radius-reduction(70), reduction(15));
  textSize(reduction(40));
  textAlign(LEFT, CENTER);
  strokeWeight(reduction(5));
  arc(cx, cy, indexradius, indexradius, radians(190), radians(220));
  arc(cx, cy, indexradius, indexradius, radians(140), radians(170));
  // Dessin de l'indication UP
  float alpha=radians(130);
  float demi_indexradius=indexradius/2;
  fill(255, 255, 255);
  // Each translate/rotate pair must cancel exactly, because later drawing in this frame uses cx,
  // cy in untranslated coordinates.
  translate(cx-sin(alpha)*(demi_indexradius), cy+cos(alpha)*(demi_indexradius));
  text("UP", reduction(30), -reduction(30));
  rotate(radians(35));
  triangle(-reduction(10), 0, reduction(10), 0, 0, -reduction(20));
  rotate(radians(-35));  
  translate(-cx+sin(alpha)*(demi_indexradius), -cy-cos(alpha)*(demi_indexradius));

  // Dessin de l'indication Down
  translate(cx-sin(alpha)*(demi_indexradius), cy-cos(alpha)*(demi_indexradius));
  text("Down", reduction(30), reduction(30));
  rotate(radians(-215));
  triangle(-reduction(10), 0, reduction(10), 0, 0, -reduction(20));
  rotate(radians(215));  
  translate(-cx+sin(alpha)*(demi_indexradius), -cy+cos(alpha)*(demi_indexradius));

  // Nombres des deux demi-échelles (montée et descente)
  nombres(cx, cy, varioradius, TAILLE1, NB_ECHELLE_VARIO, 270, 160, 0, map_vario, 160/(MAX_ECHELLE_VARIO*0.2f));
  nombres(cx, cy, varioradius, TAILLE1, NB_ECHELLE_VARIO, 270, 160, 0, map_vario, -160/(MAX_ECHELLE_VARIO*0.2f));
  //Cache central des aiguilles
  cache_axes(cx, cy);

  // Must run before aff_var(), which overwrites the shared intitule.
  marque(cx, cy+DECALAGE_MARQUE, TAILLE2, intitule, 0);
  aff_var();
  aff_cons_var();
  colore(BLANC, 'S');
  aiguilles(map_vz, varioradius, 0, reduction(15));
}

public void aff_var() {
  strokeWeight(reduction(5));
  textSize(reduction(80));
  textAlign(RIGHT, CENTER);
  // Visualisation de la vitesse verticale numérique
  colore(BLANC, 'S');
  fill(NOIR);
  rect(cx+reduction(200), cy-reduction(40), reduction(200), reduction(90), reduction(5));
  colore(BLANC, 'F');
  if (UNITE_VARIO==0) intitule=nf(Vz, 2, 1);
  else intitule=nf((Vz*50), 4, 0);
  text(intitule, cx+reduction(390), cy);
}

public void aff_cons_var() {
  strokeWeight(reduction(5));
  textSize(reduction(80));
  textAlign(RIGHT, CENTER);
  colore(ROUGE, 'S');
  fill(NOIR);
  rect(cx-reduction(320), cy-reduction(45), reduction(200), reduction(90), reduction(5));
  colore(ROUGE, 'F');
  text(nf(cons_vario, 2, 1), cx-reduction(130), cy);
}

// Positionne le premier instrument de la page courante
public void modif_boucle() {
  // Pages 0, 1 and 2 start at slots 0, 7 and 13; any other page leaves boucle unchanged.
  switch (page)
  {

  case 0 : 
    {
      boucle=0;
      break;
    }          // Page 0
  case 1 :
    {    
     boucle=7;
     break;
   }        // Page 1
  case 2 : 
   {
    boucle=13;
    break;
  }       // Page 2
}
}

// Définition des couleurs classiques des alt/vario
public void colore(int coul, char type) {
  // 'S' sets the stroke and any other char sets the fill. An unknown code leaves both unchanged.
  switch (coul) {
  case ROUGE : 
    if (type=='S') stroke(255, 0, 0);
    else fill(255, 0, 0);
    break;
  case ORANGE : 
    if (type=='S') stroke(255, 180, 0);
    else fill(255, 180, 0);
    break;
  case BLEU : 
    if (type=='S') stroke(0, 0, 255);
    else fill(0, 0, 255);
    break;
  case VERT : 
    if (type=='S') stroke(0, 100, 0);
    else fill(0, 100, 0);
    break;
  case BLANC : 
    if (type=='S') stroke(255, 255, 255);
    else fill(255, 255, 255);
    break;
  case NOIR : 
    if (type=='S') stroke(0, 0, 0);
    else fill(0, 0, 0);
    break;
  case JAUNE : 
    if (type=='S') stroke(255, 255, 0);
    else fill(255, 255, 0);
    break;
  case GRIS : 
    if (type=='S') stroke(50, 50, 50);
    else fill(50, 50, 50);
    break;
  case GRISCLAIR : 
    if (type=='S') stroke(100, 100, 100);
    else fill(100, 100, 100);
    break;
  }
}


// Création des cercles remplis simulant les instruments

public void colerette(int position) {

  // Callers set cx, cy first. Because the screen is not cleared each frame, this disc (888 px
  // across for bigradius 480) covers whatever was drawn there in the previous frame.
  fill(FOND);
  stroke(COUL_ENTOUR);
  strokeWeight(ENTOURAGE);
  ellipse(cx, cy, InstDiameter, InstDiameter);
}


// tracé des reticules

public void reticule(int deb, int taille, int nb, float G_Diam, float P_Diam, int ep) {
  // Draws nb+1 ticks from deb to deb+taille degrees, with 0° at 12 o'clock and angles increasing
  // clockwise on screen. On a full 360° dial the first and last ticks coincide; nb 100 gives one
  // tick every 3.6°.
  int fin=deb+taille;
  float taille_base=(float) (fin-deb)/nb;    // On divise par le nombre de graduations

  strokeWeight(ep);
  float angle,debX,debY,finX,finY;
  beginShape(LINES);
  for (int i=0; i<=nb; i++) {
    angle=radians(deb+i*taille_base)-PI/2;
    debX=cx+cos(angle)*(G_Diam);
    debY=cy+sin(angle)*(G_Diam);
    finX=cx+cos(angle)*(P_Diam);
    finY=cy+sin(angle)*(P_Diam);
    vertex(debX, debY);
    vertex(finX, finY);
  }
  endShape();
}

/**
 * Angles here are in radians with 0 at 3 o'clock, unlike reticule(); callers subtract HALF_PI
 * themselves.
 */
public void aiguilles(float angle, float G_Diam, float P_Diam, int ep) {
  float debX,debY,finX,finY;
  strokeWeight(ep);
  debX=cx+cos(angle)*(P_Diam);
  debY=cy+sin(angle)*(P_Diam);
  finX=cx+cos(angle)*(G_Diam);
  finY=cy+sin(angle)*(G_Diam);
  line(debX, debY, finX, finY);
}

// Gestion du cache centrale

public void cache_axes(int centreX, int centreY) {
  int rayon=reduction(80);
  noStroke();
  colore(BLANC, 'S');
  ellipse(centreX, centreY, rayon, rayon);
}

// tracé d'un nombre en coordonnées polaires

public void nombre(int centreX, int centreY, float angle, float Diam, int size, String texte) {
  textSize(size);
  textAlign(CENTER, CENTER);
  float X=centreX+cos(angle)*Diam;
  float Y=centreY+sin(angle)*Diam;

  text(texte, X, Y);
}


/**
 * Draws nb labels, not nb+1, starting at premier and stepping by pas, ang degrees apart from deb,
 * with 0° at 12 o'clock. When ang is 0 the labels are spread over angle/nb, computed with integer
 * division. The map() call below reduces to radians(inc).
 */
public void nombres(int centreX, int centreY, float Diam, int size, int nb, int deb, int angle, float premier, float pas, float ang) {
  // permet de choisir le point de départ et le premier nombre en incrément
  // permet l'écart entre les nombres
  String texte;

  // Si ce n'est pas entré en argument, on fixe automatiquement l'écart
  if (ang==0) ang=angle/nb;

  for (int i=0; i<nb; i++) {
    float inc=deb+i*ang;
    float d=map(inc, deb, deb+angle, radians(deb), radians(deb+angle));
    d-=PI/2;
    // On affiche la partie décimale seulement si le pas et le nombre ne sont pas entiers
    if (pas-parseInt(pas)!=0 && premier-parseInt(premier)!=0) texte=str(premier);
    else texte=str(parseInt(premier)); 
    nombre(centreX, centreY, d, Diam, size, texte);
    premier+=pas;
  }
}


// Marque et nom de l'instrument
public void marque(int X, int Y, int size, String texte, int type) {
  fill(255, 255, 0);
  textSize(size*reduc);
  textAlign(CENTER, CENTER);
  text("Skylux", X, Y);
  switch (type) {
    // Type 0 : en blanc, au-dessus du centre
    case 0 : 
    fill(255, 255, 255);
    textSize(size*reduc);
    textAlign(CENTER, CENTER);
    text(texte, cx, cy-(200*reduc));
    break;
    // Type 1 : en blanc, grand format
  case 1 : 
    fill(255, 255, 255);
    textSize(size*1.5f*reduc);
    textAlign(CENTER, CENTER);
    text(texte, cx, cy-(10*reduc));
    break;
    // Type 2 : centré en blanc  
  case 2 : 
    fill(255, 255, 255);
    textSize(size*1.5f*reduc);
    textAlign(CENTER, CENTER);
    text(texte, cx, cy);
    break;
  }
}



// Init des instruments (0=horloge, 1=alti, 2=badin, 3=vario)
public void init_inst() {
  // Codes as aff_inst reads them. Code 4 has no case there and draws nothing, and unset slots stay
  // 0, the clock.
  inst[0]=1;
  inst[1]=1;
  inst[2]=2;
  inst[3]=3;
  inst[4]=0;
  // Page 0
  inst[7]=0;
  inst[8]=1;
  inst[9]=2;
  inst[10]=3;
  inst[11]=4;
  // Page 1
  inst[14]=0;
  inst[15]=1;
  inst[16]=2;
  inst[17]=3;
  //Page 2
  inst[20]=1;
  inst[21]=2;
}

//  reduction(taille) donne une taille de taille*reduc avec un minimum à 1
public int reduction(int val) {
  // reduc is mini/1080. On a 1920x1080 screen mini is 960 and reduc is about 0.889, so
  // reduction(70) gives 62. Any result whose magnitude is under 1, including reduction(0), returns
  // 1. Calls made before dimensions() would all return 1.
  if (abs(val*reduc)<1) return 1;
  else return (int) (val*reduc);                         // val*reduc est un float, on renvoie un int
}

public void settings() {
  // Processing requires fullScreen() in settings(), not in setup(); it sets the width and height
  // that dimensions() reads.
  fullScreen();
}
}
